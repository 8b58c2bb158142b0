/*
 * Holds one puzzle cell: the cell rectangle, the source bitmap and its size, the size it shows at
 * after rotation, and a Matrix plus the scale, translation, rotation and flip values tied to it.
 * initializeMatrix builds the matrix from doubleScale and the translation. computeControlData
 * reads the scale and translation back out of that matrix. getFitScale gives the scale at which
 * the picture covers the whole cell. The rotation-dependent methods handle only 0, 90, 180 and 270
 * degrees.
 */
package com.renvozo.kankan.pintu;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * 云图或拼图单元结构
 */
public final class PicItem {

    /**
     * 拼图单元的矩阵，控制显示
     */
    public Matrix matrix;
    /**
     * 拼图单元的矩阵，备份用
     */
    public Matrix tempMatrix = new Matrix();
    /**
     * 拼图单元的左上角横坐标
     */
    public int cellX = 0;
    /**
     * 拼图单元的左上角纵坐标
     */
    public int cellY = 0;
    /**
     * matrix函数中决定图片放大缩小比
     */
    public float doubleScale;
    /**
     * 拼图单元的宽
     */
    public int cellWidth;
    /**
     * 拼图单元的高
     */
    public int cellHeight;
    /**
     * 图片的宽
     */
    public float itemWidth;
    /**
     * 图片的高
     */
    public float itemHeight;
    /**
     * 拼图单元显示的宽
     */
    public float displayWidth;
    /**
     * 拼图单元显示的高
     */
    public float displayHeight;
    /**
     * 拼图单元的图片
     */
    public Bitmap bitmap;

    /**
     * 横向平移坐标
     */
    public float translateX = 0;
    /**
     * 纵向平移坐标
     */
    public float translateY = 0;
    /**
     * 图片的放大缩小比
     */
    public float itemPicScale = 1;
    /**
     * 图片的旋转角度
     */
    public float rotation = 0;
    /**
     * 图片是否水平翻转
     */
    public boolean flipHorizontal = false;
    /**
     * 图片是否垂直翻转
     */
    public boolean flipVertical = false;

    /**
     * @param cellX 左上角横坐标
     * @param cellY 左上角纵坐标
     * @param cellWidth 单元宽度
     * @param cellHeight 单元高度
     */
    public PicItem(int cellX, int cellY, int cellWidth, int cellHeight) {
        // Only the cell rectangle is set here. matrix stays null until initializeMatrix runs, and
        // computeControlData reads it, so that call must come first.
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * 从矩阵中取得缩放比例
     * 
     * @param mtx 缩放矩阵
     * @return float
     */
    public static float getMatrixScale(Matrix mtx) {
        // 创建一个长度为9的浮点型数组
        float[] f = new float[9];
        // 把mtx的9个值存入数组f[]中.
        mtx.getValues(f);
        // Returns the absolute x scale, or the y skew when the x scale is 0. Example: a 90 degree
        // rotation at scale 0.5 has MSCALE_X 0 and MSKEW_Y 0.5, which gives 0.5.
        return Math.abs(0 == f[Matrix.MSCALE_X] || 0 == f[Matrix.MSCALE_X] ? f[Matrix.MSKEW_Y] : f[Matrix.MSCALE_X]);
    }

    /**
     * 初始化图片矩阵
     */
    public void initializeMatrix() {
        matrix = new Matrix();
        String scaleLog = "setInitializeMatrix mDoubleScale=" + doubleScale;
        DebugLog.trace();
        // The scale by 1/doubleScale about the origin comes before the translation, so translateX
        // and translateY are not scaled. Example: with doubleScale 2, a bitmap 600 pixels wide is
        // drawn 300 pixels wide.
        matrix.postScale(1 / doubleScale, 1 / doubleScale, 0, 0);
        matrix.postTranslate(translateX, translateY);
    }

    /**
     * 让图片填满拼图单元的缩放比例，没有图片时返回-1
     */
    public float getFitScale() {
        float scale;
        float scale_W;
        if (null != bitmap) {
            // This runs first so that a recent rotation swaps the width and height used below.
            updateDisplaySize();
            scale_W = (float) cellWidth / (float) displayWidth;
            scale = (float) cellHeight / (float) displayHeight;
            // The larger ratio makes the picture cover the whole cell and crop the other side.
            // Example: a 300x200 cell and a 600x800 image at rotation 0 give 0.5 and 0.25, so the
            // result is 0.5; at rotation 90 the sides swap and the result is 0.375.
            scale = scale_W > scale ? scale_W : scale;
        } else {
            scale = -1;
        }
        return scale;
    }

    /**
     * 获取bitmap
     */
    public Bitmap getBitmap() {
        return null == bitmap ? null : bitmap;
    }

    /**
     * 根据矩阵计算图片的缩放比和平移坐标
     */
    public PicItem computeControlData() {
        // translateX and translateY become the matrix translation, minus the scaled displayed
        // width or height for the rotation and flip combinations below. Example: at rotation 0
        // with flipHorizontal, an MTRANS_X of 500, scale 0.5 and displayWidth 400 give a
        // translateX of 300.
        itemPicScale = getMatrixScale(matrix);
        String scaleLog = "getControlData mItemPicScale is" + itemPicScale;
        DebugLog.markEnd();
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        float xTransX = mValues[Matrix.MTRANS_X];
        float xTransY = mValues[Matrix.MTRANS_Y];
        // These locals shadow the fields with the same names, so this method leaves the
        // displayWidth and displayHeight fields unchanged.
        float displayWidth = 0;
        float displayHeight = 0;
        if (0 == rotation || 180 == rotation) {
            displayWidth = itemWidth;
            displayHeight = itemHeight;
        } else if (90 == rotation || 270 == rotation) {
            displayWidth = itemHeight;
            displayHeight = itemWidth;
        }
        // A rotation other than 0, 90, 180 or 270 matches no branch and keeps the previous
        // translation values.
        if (0 == rotation) {
            if (flipHorizontal) {
                translateX = xTransX - itemPicScale * displayWidth;
            } else if (!flipHorizontal) {
                translateX = xTransX;
            }

            if (flipVertical) {
                translateY = xTransY - itemPicScale * displayHeight;
            } else if (!flipVertical) {
                translateY = xTransY;
            }
        } else if (90 == rotation) {
            if (flipHorizontal) {
                translateX = xTransX;
            } else if (!flipHorizontal) {
                translateX = xTransX - itemPicScale * displayWidth;
            }
            if (flipVertical) {
                translateY = xTransY - itemPicScale * displayHeight;
            } else if (!flipVertical) {
                translateY = xTransY;
            }
        } else if (180 == rotation) {
            if (flipHorizontal) {
                translateX = xTransX;
            } else if (!flipHorizontal) {
                translateX = xTransX - itemPicScale * displayWidth;
            }
            if (flipVertical) {
                translateY = xTransY;
            } else if (!flipVertical) {
                translateY = xTransY - itemPicScale * displayHeight;
            }
        } else if (270 == rotation) {
            if (flipHorizontal) {
                translateX = xTransX - itemPicScale * displayWidth;
            } else if (!flipHorizontal) {
                translateX = xTransX;
            }
            if (flipVertical) {
                translateY = xTransY;
            } else if (!flipVertical) {
                translateY = xTransY - itemPicScale * displayHeight;
            }
        }
        return this;
    }

    /**
     * 旋转 反转 均可引起拼图单元实际显示的宽高 实时更新拼图单元实际显示的宽高
     */
    public void updateDisplaySize() {
        // Any other rotation leaves the previous display size in place.
        if (0 == rotation || 180 == rotation) {
            displayWidth = itemWidth;
            displayHeight = itemHeight;
        } else if (90 == rotation || 270 == rotation) {
            displayWidth = itemHeight;
            displayHeight = itemWidth;
        }
    }
}
