package jp.co.cyberagent.android.gpuimage.face;

import java.util.List;

/**
 * A face sticker's description, read with Gson from the sticker's JSON file: one item per layer
 * drawn on each face.
 */
public class FaceBean {
    public List<Item> itemList;

    public static class Item {
        /** The folder of the layer's frames, named 0.png to (frameCount-1).png. */
        public String folderName;
        public int frameCount;
        /** The face width, in preview pixels, at which the layer is drawn at scaleToFace. */
        public int baseFaceWidth;
        public int offsetAnchorX;
        public int offsetAnchorY;
        public float scaleToFace;
        public float rotateAngle;
        public int currentFrame;
        public int lastFrame = -1;
        /** 1 draws the layer on the first face only. */
        public int singleton;
        /** Key points (106-point numbering) whose mean is the layer's anchor. */
        public int[] anchorToKeyPoint;
    }
}
