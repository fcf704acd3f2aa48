package com.zenrabex.qkk.util;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse的图片加载引擎(用Glide 4); Matisse目前不向引擎请求任何加载
 */
public class Glide4Engine implements ImageEngine {
}
