/*
 * Holds one color value together with integer positions for hue, saturation and alpha. The fields
 * are read and written only through accessors. The no-argument constructor leaves all four fields
 * at zero, while the four-argument constructor assigns them in the order color, hue, saturation,
 * alpha.
 */
package com.example.storymaker.model;

public class ColorEffect {

    private int color;
    private int huePosition;
    private int saturationPosition;
    private int alphaPosition;

    public ColorEffect(int color, int huePosition, int saturationPosition, int alphaPosition) {
        this.color = color;
        this.huePosition = huePosition;
        this.saturationPosition = saturationPosition;
        this.alphaPosition = alphaPosition;
    }

    public ColorEffect() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHuePosition() {
        return huePosition;
    }

    public void setHuePosition(int huePosition) {
        this.huePosition = huePosition;
    }

    public int getSaturationPosition() {
        return saturationPosition;
    }

    public void setSaturationPosition(int saturationPosition) {
        this.saturationPosition = saturationPosition;
    }

    public int getAlphaPosition() {
        return alphaPosition;
    }

    public void setAlphaPosition(int alphaPosition) {
        this.alphaPosition = alphaPosition;
    }
}
