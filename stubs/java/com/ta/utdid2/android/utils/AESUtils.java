// Stand-in for UTDID's AESUtils, which no registry serves: BaseFragment only declares a field of
// this type and never uses it.
package com.ta.utdid2.android.utils;

public class AESUtils {
}
