// Stand-in for SwipyRefreshLayout's direction enum, which no registry serves: which edge a pull
// came from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
