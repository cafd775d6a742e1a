/*
 * Holds the whole collage state as plain fields behind getters and setters, with no checks or
 * copying: an array or list that is set is the same object the getter later returns, so changes
 * made through either reference show up in the other. ConfigBuilderImpl reads these fields into
 * the backup sections, and the serial readers write them back through the setters. getInstance
 * always returns the one object created when the class loads. Because the class has the default
 * public constructor, other instances can also exist beside it.
 */
package com.gallevio.photogrid.release;

import com.gallevio.cloudlib.template.TemplateOffset;

import java.util.List;

/**
 * The collage being edited: its images, grid, background and items. The editor works on the one
 * instance; a restore can fill a fresh one.
 */
public class ImageContainer {
    /**
     * Created eagerly when the class is first loaded and never replaced.
     */
    private static final ImageContainer instance = new ImageContainer();
    /**
     * The fields from bgType to bgTypeList form the background that section l saves; until they
     * are set, primitives hold 0 or false and references hold null.
     */
    private int bgType;
    private boolean bgRepeat;
    private int bgShapeIndex;
    private String bgPath;
    private String bgPathSrc;
    private int bgPattenIndex0;
    private int bgPattenIndex1;
    private int bgColor;
    private boolean isNoBg;
    private int blurProgress;
    private List<Integer> bgTypeList;
    /**
     * Saved as section b, separately from images, which is saved as section a.
     */
    private ImageInfo[] backUpImages;
    private ImageInfo[] images;
    /**
     * folderPath and imageCount together make up section c.
     */
    private String folderPath;
    private int imageCount;
    /**
     * The fields from pointsStrings to customRatio make up section d, the grid layout.
     */
    private String pointsStrings;
    private int layoutIndex;
    private float inner_space;
    private float outer_space;
    private float corner_radious;
    private float scale;
    private int proportion;
    private boolean proportionMode;
    private int gridMode;
    private boolean fitVideoEdit;
    /**
     * The array is stored as given; its length is not checked anywhere here.
     */
    private float[] customRatio;
    /**
     * These three saved values are written into both section d and section i.
     */
    private float outer_spaceSaved;
    private float inner_spaceSaved;
    private float corner_radiousSaved;
    /**
     * Each inner list holds one grid's points as strings; together with the scale, rotate, offset
     * and mask lists it forms section i, or j.
     */
    private List<List<String>> gridPoints;
    private List<Float> gridScaleList;
    private List<Float> gridRotateList;
    private List<TemplateOffset> gridOffsetList;
    private List<String> maskImages;
    /**
     * Holds photo, matrix and layer items in one list; it stays null until setItems is called, and
     * the backup splits it by class into sections g, e and h.
     */
    private List<BaseItem> items;

    /**
     * Returns the shared instance even when a restore fills a different one.
     */
    public static ImageContainer getInstance() {
        return instance;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public boolean isBgRepeat() {
        return bgRepeat;
    }

    public void setBgRepeat(boolean bgRepeat) {
        this.bgRepeat = bgRepeat;
    }

    public int getBgShapeIndex() {
        return bgShapeIndex;
    }

    public void setBgShapeIndex(int bgShapeIndex) {
        this.bgShapeIndex = bgShapeIndex;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public String getBgPathSrc() {
        return bgPathSrc;
    }

    public void setBgPathSrc(String bgPathSrc) {
        this.bgPathSrc = bgPathSrc;
    }

    public int getBgPattenIndex0() {
        return bgPattenIndex0;
    }

    public void setBgPattenIndex0(int bgPattenIndex0) {
        this.bgPattenIndex0 = bgPattenIndex0;
    }

    public int getBgPattenIndex1() {
        return bgPattenIndex1;
    }

    public void setBgPattenIndex1(int bgPattenIndex1) {
        this.bgPattenIndex1 = bgPattenIndex1;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isNoBg() {
        return isNoBg;
    }

    public void setIsNoBg(boolean isNoBg) {
        this.isNoBg = isNoBg;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
    }

    public List<Integer> getBgTypeList() {
        return bgTypeList;
    }

    public void setBgTypeList(List<Integer> bgTypeList) {
        this.bgTypeList = bgTypeList;
    }

    public ImageInfo[] getBackUpImages() {
        return backUpImages;
    }

    public void setBackUpImages(ImageInfo[] backUpImages) {
        this.backUpImages = backUpImages;
    }

    /**
     * Returns the stored array itself, so a change to one of its elements changes the container.
     */
    public ImageInfo[] getImages() {
        return images;
    }

    public void setImages(ImageInfo[] images) {
        this.images = images;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getPointsStrings() {
        return pointsStrings;
    }

    public void setPointsStrings(String pointsStrings) {
        this.pointsStrings = pointsStrings;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public float getInner_space() {
        return inner_space;
    }

    public void setInner_space(float inner_space) {
        this.inner_space = inner_space;
    }

    public float getOuter_space() {
        return outer_space;
    }

    public void setOuter_space(float outer_space) {
        this.outer_space = outer_space;
    }

    public float getCorner_radious() {
        return corner_radious;
    }

    public void setCorner_radious(float corner_radious) {
        this.corner_radious = corner_radious;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getProportion() {
        return proportion;
    }

    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    public boolean isProportionMode() {
        return proportionMode;
    }

    public void setProportionMode(boolean proportionMode) {
        this.proportionMode = proportionMode;
    }

    public int getGridMode() {
        return gridMode;
    }

    public void setGridMode(int gridMode) {
        this.gridMode = gridMode;
    }

    public boolean isFitVideoEdit() {
        return fitVideoEdit;
    }

    public void setFitVideoEdit(boolean fitVideoEdit) {
        this.fitVideoEdit = fitVideoEdit;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getCustomRatio() {
        return customRatio;
    }

    public void setCustomRatio(float[] customRatio) {
        this.customRatio = customRatio;
    }

    public float getOuter_spaceSaved() {
        return outer_spaceSaved;
    }

    public void setOuter_spaceSaved(float outer_spaceSaved) {
        this.outer_spaceSaved = outer_spaceSaved;
    }

    public float getInner_spaceSaved() {
        return inner_spaceSaved;
    }

    public void setInner_spaceSaved(float inner_spaceSaved) {
        this.inner_spaceSaved = inner_spaceSaved;
    }

    public float getCorner_radiousSaved() {
        return corner_radiousSaved;
    }

    public void setCorner_radiousSaved(float corner_radiousSaved) {
        this.corner_radiousSaved = corner_radiousSaved;
    }

    public List<List<String>> getGridPoints() {
        return gridPoints;
    }

    public void setGridPoints(List<List<String>> gridPoints) {
        this.gridPoints = gridPoints;
    }

    public List<Float> getGridScaleList() {
        return gridScaleList;
    }

    public void setGridScaleList(List<Float> gridScaleList) {
        this.gridScaleList = gridScaleList;
    }

    public List<Float> getGridRotateList() {
        return gridRotateList;
    }

    public void setGridRotateList(List<Float> gridRotateList) {
        this.gridRotateList = gridRotateList;
    }

    public List<TemplateOffset> getGridOffsetList() {
        return gridOffsetList;
    }

    public void setGridOffsetList(List<TemplateOffset> gridOffsetList) {
        this.gridOffsetList = gridOffsetList;
    }

    public List<String> getMaskImages() {
        return maskImages;
    }

    public void setMaskImages(List<String> maskImages) {
        this.maskImages = maskImages;
    }

    /**
     * Null until setItems runs; BackupRestorer sets a new empty list before the item readers
     * append to it.
     */
    public List<BaseItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list as is, so later changes to that list show up here.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }
}
