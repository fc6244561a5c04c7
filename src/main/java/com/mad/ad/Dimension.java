package com.mad.ad;

import java.io.Serializable;

/**
 * Describes pre-defined MAD SDK ad dimensions
 * 
 */
public final class Dimension implements Serializable {
    /**
     * Always 120x20 dimension
     */
    private static String SIZE_NAME_120X20 = "MAD_SIZE_120x20";
    /**
     * Always 120x30 dimension
     */
    private static String SIZE_NAME_120X30 = "MAD_SIZE_120x30";
    /**
     * Always 168x28 dimension
     */
    private static String SIZE_NAME_168X28 = "MAD_SIZE_168x28";
    /**
     * Always 168x42 dimension
     */
    private static String SIZE_NAME_168X42 = "MAD_SIZE_168x42";
    /**
     * Always 216x36 dimension
     */
    private static String SIZE_NAME_216X36 = "MAD_SIZE_216x36";
    /**
     * Always 216x54 dimension
     */
    private static String SIZE_NAME_216X54 = "MAD_SIZE_216x54";
    /**
     * Always 300x50 dimension
     */
    private static String SIZE_NAME_300X50 = "MAD_SIZE_300x50";
    /**
     * Always 300x75 dimension
     */
    private static String SIZE_NAME_300X75 = "MAD_SIZE_300x75";
    /**
     * Always 300x250 dimension
     */
    private static String SIZE_NAME_300X250 = "MAD_SIZE_300x250";
    /**
     * Always 320x50 dimension
     */
    private static String SIZE_NAME_320X50 = "MAD_SIZE_320x50";
    /**
     * Always 320x480 dimension
     */
    private static String SIZE_NAME_320X480 = "MAD_SIZE_320x480";
    /**
     * Always 120x600 dimension
     */
    private static String SIZE_NAME_120X600 = "MAD_SIZE_120x600";
    /**
     * Always 160x600 dimension
     */
    private static String SIZE_NAME_160X600 = "MAD_SIZE_160x600";
    /**
     * Always 468x60 dimension
     */
    private static String SIZE_NAME_468X60 = "MAD_SIZE_468x60";
    /**
     * Always 728x90 dimension
     */
    private static String SIZE_NAME_728X90 = "MAD_SIZE_728x90";
    /**
     * Always 1024x90 dimension
     */
    private static String SIZE_NAME_1024X90 = "MAD_SIZE_1024x90";

    // const Dimensions set
    /**
     * Dimension 320x50
     */
    public static final Dimension MAD_SIZE_320x50 = new Dimension(320, 50);
    /**
     * Dimension 468x60
     */
    public static final Dimension MAD_SIZE_468x60 = new Dimension(468, 60);
    /**
     * Dimension 120x600
     */
    public static final Dimension MAD_SIZE_120x600 = new Dimension(120, 600);
    /**
     * Dimension 160x600
     */
    public static final Dimension MAD_SIZE_160x600 = new Dimension(160, 600);
    /**
     * Dimension 728x90
     */
    public static final Dimension MAD_SIZE_728x90 = new Dimension(728, 90);
    /**
     * Dimension 300x50
     */
    public static final Dimension MAD_SIZE_300x50 = new Dimension(300, 50);
    /**
     * Dimension 300x75
     */
    public static final Dimension MAD_SIZE_300x75 = new Dimension(300, 75);
    /**
     * Dimension 216x36
     */
    public static final Dimension MAD_SIZE_216x36 = new Dimension(216, 36);
    /**
     * Dimension 216x54
     */
    public static final Dimension MAD_SIZE_216x54 = new Dimension(216, 54);
    /**
     * Dimension 168x28
     */
    public static final Dimension MAD_SIZE_168x28 = new Dimension(168, 28);
    /**
     * Dimension 168x42
     */
    public static final Dimension MAD_SIZE_168x42 = new Dimension(168, 42);
    /**
     * Dimension 120x20
     */
    public static final Dimension MAD_SIZE_120x20 = new Dimension(120, 20);
    /**
     * Dimension 120x30
     */
    public static final Dimension MAD_SIZE_120x30 = new Dimension(120, 30);
    /**
     * Dimension 320x480
     */
    public static final Dimension MAD_SIZE_320x480 = new Dimension(320, 480);
    /**
     * Dimension 300x250
     */
    public static final Dimension MAD_SIZE_300x250 = new Dimension(300, 250);
    /**
     * Dimension 1024x90
     */
    public static final Dimension MAD_SIZE_1024x90 = new Dimension(1024, 90);
    /**
     * Dimension height
     */
    private int height;
    /**
     * Dimension width
     */
    private int width;

    /**
     * Makes new instance of class and set params from input
     * 
     * @param width
     *            dimension width
     * @param heigth
     *            dimension height
     */
    public Dimension(int width, int heigth) {

        this.height = heigth;
        this.width = width;
    }

    /**
     * Returns height of current dimension
     * 
     * @return height
     */
    public final int getHeigth() {
        return this.height;
    }

    /**
     * Sets height of current dimension
     * 
     * @param heigth
     *            new height
     */
    public final void setHeigth(int heigth) {
        this.height = heigth;
    }

    /**
     * Returns width of current dimension
     * 
     * @return width
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Sets width of current dimension
     * 
     * @param width
     *            new width
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * Makes objects dimension object concrete type by dimension name passed to method
     * 
     * @param the_name
     *            dimension name, or "custom" for a zero-sized dimension
     * @return matching dimension
     */

    public static Dimension prepareDimension(String the_name) {
        Dimension dimension = null;
        if (the_name.equals(SIZE_NAME_320X50)) {
            dimension = MAD_SIZE_320x50;
        }
        else if (the_name.equals(SIZE_NAME_468X60)) {
            dimension = MAD_SIZE_468x60;
        }
        else if (the_name.equals(SIZE_NAME_120X600)) {
            dimension = MAD_SIZE_120x600;
        }
        else if (the_name.equals(SIZE_NAME_160X600)) {
            dimension = MAD_SIZE_160x600;
        }
        else if (the_name.equals(SIZE_NAME_728X90)) {
            dimension = MAD_SIZE_728x90;
        }
        else if (the_name.equals(SIZE_NAME_300X50)) {
            dimension = MAD_SIZE_300x50;
        }
        else if (the_name.equals(SIZE_NAME_300X75)) {
            dimension = MAD_SIZE_300x75;
        }
        else if (the_name.equals(SIZE_NAME_216X36)) {
            dimension = MAD_SIZE_216x36;
        }
        else if (the_name.equals(SIZE_NAME_216X54)) {
            dimension = MAD_SIZE_216x54;
        }
        else if (the_name.equals(SIZE_NAME_168X28)) {
            dimension = MAD_SIZE_168x28;
        }
        else if (the_name.equals(SIZE_NAME_168X42)) {
            dimension = MAD_SIZE_168x42;
        }
        else if (the_name.equals(SIZE_NAME_120X20)) {
            dimension = MAD_SIZE_120x20;
        }
        else if (the_name.equals(SIZE_NAME_120X30)) {
            dimension = MAD_SIZE_120x30;
        }
        else if (the_name.equals(SIZE_NAME_320X480)) {
            dimension = MAD_SIZE_320x480;
        }
        else if (the_name.equals(SIZE_NAME_300X250)) {
            dimension = MAD_SIZE_300x250;
        }
        else if (the_name.equals(SIZE_NAME_1024X90)) {
            dimension = MAD_SIZE_1024x90;
        }
        else if (the_name.equals("custom")) {
            dimension = new Dimension(0, 0);
        }
        else {
            throw new UnsupportedBannerDimensionException(the_name); //$NON-NLS-1$
        }

        return dimension;
    }
}
