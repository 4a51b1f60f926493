/*
 * Holds one frame choice: its drawable id, the name parts the editor uses to find the matching
 * frame at another aspect, and its pattern flag, colour and texture drawable. The class only
 * stores these values and never chooses between colour and texture.
 */
package com.telmeLix.helpers;

/**
 * A frame drawable for one aspect. Its name is prefix + w + "_" + h + "_" + redniBroj, so the same
 * frame can be found again for another aspect.
 */
public class Frame {

    int resource;
    String name;
    String prefix;
    String aspect;
    int redniBroj;
    boolean patern;
    int color;
    int textureResource;
    /**
     * The constructor leaves these two sizes at 0, so they read as 0 until a caller sets them.
     */
    int frameWidth;
    int frameHeight;

    /**
     * The name is taken as given and is not checked against prefix, aspect or redniBroj.
     */
    public Frame(int resource, String name, String prefix, String aspect, int redniBroj, boolean patern, int color, int textureResource) {
        this.resource = resource;
        this.name = name;
        this.prefix = prefix;
        this.aspect = aspect;
        this.redniBroj = redniBroj;
        this.patern = patern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResource() {
        return resource;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getAspect() {
        return aspect;
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public boolean isPatern() {
        return patern;
    }

    public int getColor() {
        return color;
    }

    public int getTextureResource() {
        return textureResource;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
