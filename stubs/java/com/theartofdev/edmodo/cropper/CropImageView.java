package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the image-cropper library's CropImageView (the library is not served here): only
 * the Guidelines option that the app passes to CropImage.activity().
 */
public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
