/*
 * Declares a bean type for the image-selection package with no fields or methods.
 */
package com.zenrabex.qkk.selectimage;

public class BeanSelectImage {
}
