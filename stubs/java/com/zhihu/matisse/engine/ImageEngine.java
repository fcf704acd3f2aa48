// Stand-in for Matisse (com.zhihu.matisse): the image loader a caller hands in. The stand-in shows no
// grid of its own (the system picker does), so nothing is asked of it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
