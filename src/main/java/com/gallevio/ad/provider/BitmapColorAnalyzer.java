/*
 * Picks a bitmap's dominant hue and renders colors from it. getDominantColor samples every 10th
 * pixel in both directions and weights each channel by alpha. It drops greyish or dark samples and
 * maps the rest to a 16 degree hue bucket, drawn at saturation 0.75 and value 1. It returns the
 * bucket color counted most. dimColor keeps hue and saturation and cuts brightness to a third.
 */
package com.gallevio.ad.provider;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapColorAnalyzer {
    /**
     * Consulted for each hue bucket before a color is computed; a hit supplies the color for that
     * bucket.
     */
    private static ConcurrentHashMap<Integer, Integer> colorCache = new ConcurrentHashMap<>(2);

    public static int getDominantColor(Bitmap bitmap) {
        int color = 0;
        ArrayMap<Integer, Integer> colorMap = new ArrayMap<>();
        if (!bitmap.isRecycled()) {
            int y;
            int x = 0;
            // Sample every 10th pixel in both directions
            while (x < bitmap.getWidth()) {
                for (y = 0; y < bitmap.getHeight(); y += 10) {
                    // A pixel whose processing throws is skipped without being counted.
                    try {
                        color = bitmap.getPixel(x, y);
                        // Channels are scaled by alpha, so a fully transparent pixel turns black
                        // and fails the value test below.
                        float alpha = ((float) Color.alpha(color)) / 255.0f;
                        int r = (int) (((float) Color.red(color)) * alpha);
                        int g = (int) (((float) Color.green(color)) * alpha);
                        int b = (int) (((float) Color.blue(color)) * alpha);
                        float[] hsv = new float[]{0.0f, 0.0f, 0.0f};
                        Color.colorToHSV(Color.rgb(r, g, b), hsv);
                        // Saturation or value below 0.15 means grey, white or near black; 0 marks
                        // the sample as skipped.
                        if (hsv[1] < 0.15f || hsv[2] < 0.15f) {
                            color = 0;
                        } else {
                            // Snap the hue to a 16 degree bucket
                            int hIndex = (((((int) hsv[0]) + 8) / 16) * 16) - 8;
                            // Example: hue 100 gives (108/16)*16-8 = 88. Hues 0 to 7 give -8 and
                            // clamp here to 0. All other hues land on 8, 24, 40 and so on up to
                            // 344.
                            if (hIndex < 0) {
                                hIndex = 0;
                            }
                            if (colorCache.containsKey(Integer.valueOf(hIndex))) {
                                color = colorCache.get(Integer.valueOf(hIndex)).intValue();
                            } else {
                                hsv[0] = (float) hIndex;
                                hsv[1] = 0.75f;
                                hsv[2] = 1.0f;
                                color = Color.HSVToColor(hsv);
                            }
                        }
                        if (color != 0) {
                            Integer num = colorMap.get(Integer.valueOf(color));
                            if (num == null) {
                                num = Integer.valueOf(1);
                            } else {
                                num = Integer.valueOf(num.intValue() + 1);
                            }
                            colorMap.put(Integer.valueOf(color), num);
                        }
                    } catch (Exception e) {
                    }
                }
                x += 10;
            }
        }
        if (colorMap.size() == 0) {
            // Fallback when nothing was counted, including when the bitmap is recycled: opaque grey.
            return 0xFFC6C6C6;
        }
        int finalColor = color;
        // On a tie, the entry iterated last wins. The loop always assigns, since the maximum comes
        // from these same values.
        int maxCount = Collections.max(colorMap.values()).intValue();
        for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
            if (entry.getValue().equals(Integer.valueOf(maxCount))) {
                finalColor = entry.getKey().intValue();
            }
        }
        return finalColor;
    }

    public static int dimColor(int colorIn) {
        float[] hsv = new float[]{0.0f, 0.0f, 0.0f};
        Color.colorToHSV(colorIn, hsv);
        // HSVToColor gives an opaque result, so colorIn's alpha is dropped.
        hsv[2] = hsv[2] / 3.0f;
        return Color.HSVToColor(hsv);
    }
}
