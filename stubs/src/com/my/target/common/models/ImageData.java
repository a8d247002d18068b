// Stand-in for com.my.target.common.models.ImageData, which no registry serves: an ad image, used only as a type.
package com.my.target.common.models;

public class ImageData {
}
