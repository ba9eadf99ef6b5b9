package com.beldarel.eyesapp.entity;

import java.io.Serializable;

/**
 * Empty Serializable class with no fields or methods.
 */
public class Header implements Serializable {
}
