/*
 * A custom View that keeps a single list of Img layers (photos, stickers, text, one frame and a
 * cursor) plus an off-screen bitmap for strokes, and composites them in onDraw. When DRAW_MODE is
 * set, touches record strokes into that bitmap; otherwise they hit-test, select and then drag,
 * pinch or rotate the selected Img. Selecting moves an Img to the end of images and copies its
 * placement into the last* fields, which addImage reuses when lookAtLastValues is set. Many flags
 * are public statics shared with the editor and the dialogs. editorActivity must be set before
 * loadImages or the first stroke, since both call back into it.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Settings;

import java.util.ArrayList;

/**
 * The editing canvas. It holds every photo, sticker, text, frame and the cursor in images, draws
 * them with the drawing layer, and moves them by touch.
 */
public class WorkAreaView extends View {

    /**
     * Cleared in onSizeChanged once the stroke canvas exists.
     */
    public static boolean firstCanvasInit = true;
    /**
     * While true, every touch draws or erases instead of selecting; CustomDialog sets it for brush
     * and erase.
     */
    public static boolean DRAW_MODE = false;
    /**
     * A static copy of selected != null, kept in step by select and nothingSelected.
     */
    public static boolean isImageSelected = false;
    /**
     * When true, addImage places a new image at lastX, lastY, lastScaleX, lastScaleY and lastAngle
     * instead of centring it. loadImages and the first text clear it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Index in images of the text image that makeBitmapByText replaces, or -1 when there is none.
     * removeAt shifts it down when an earlier image is removed.
     */
    public static int lastTextImagePosition = -1;
    /**
     * While true, the next text render adds a new image; the first render sets it false, and later
     * renders replace that image.
     */
    public static boolean isFirstText = true;
    /**
     * When false, init only stores the paths and nothing loads until loadImages is called
     * directly.
     */
    public static boolean firstInit = false;

    /**
     * Text is always rendered at 60 px and resized afterwards through the Img scale.
     */
    static final float TEXT_SIZE = 60f;

    /**
     * Drawing order within each layer group of onDraw, and the reverse of hit-test order; the
     * selected image is always moved to the end.
     */
    public ArrayList<Img> images = new ArrayList<>();
    public Img frame;
    // The drawing layer: strokes go here only, so erasing never touches the images below.
    public Canvas mCanvas;
    Bitmap mBitmap;
    /**
     * paths[i] is drawn with paints[i], so the two lists always change together.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Strokes taken off by undo, newest last; a new stroke clears them.
     */
    public ArrayList<Path> undonePaths = new ArrayList<>();
    public ArrayList<Paint> undonePaints = new ArrayList<>();
    /**
     * Placement of the last selected or moved image; the scales start at 1.
     */
    public float lastX, lastY, lastScaleX = 1, lastScaleY = 1, lastAngle;

    OnSelectInterface listener;
    EditorActivity editorActivity;
    /**
     * The area that loadImages fits photos into; the editor sets it before loading.
     */
    int centerContainerWidth, centerContainerHeight;
    ArrayList<String> imagePaths;
    Img selected;
    Paint drawPaint;
    Paint selectionPaint = new Paint();
    /**
     * The previous pointer position and the two-finger distance and angle, which the next move is
     * compared against.
     */
    float touchX, touchY, touchDistance, touchAngle;

    public interface OnSelectInterface {
        void onSelectImage(int currentImageId);
    }

    public static class Img {
        /**
         * Shared by every Img; filtering and anti-aliasing smooth scaled and rotated bitmaps.
         */
        static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        public Bitmap b, nativeBitmap;
        // 0 sticker, 1 photo, 2 text, 3 frame, 4 cursor
        public int resourceType;
        /**
         * The path string for photos, the TextOptions for text and the Frame for the frame.
         */
        public Object characteristic;
        public String path;
        public boolean flipX, flipY;
        /**
         * Index of a photo's filter, compared with the rows of the filter list; 0 by default.
         */
        public int filterPosition;
        /**
         * width and height are the bitmap's pixel size. The min and max values form the unrotated,
         * scaled box that setPos recomputes.
         */
        public float angle, centerX, centerY, scaleX = 1, scaleY = 1, width, height, minX, minY, maxX, maxY;

        Img(Bitmap b, int resourceType, Object characteristic) {
            this.b = b;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            // The bitmap size is read once, here, and later used by draw, contains and setPos.
            width = b.getWidth();
            height = b.getHeight();
        }

        // A copy to draw elsewhere, leaving this image where it is.
        public Img copy() {
            // The bitmap is shared, not copied, and path, flips and filterPosition are not carried
            // over to the copy.
            Img image = new Img(b, resourceType, characteristic);
            image.setPos(centerX, centerY, scaleX, scaleY, angle);
            return image;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isFlipX() {
            return flipX;
        }

        public boolean isFlipY() {
            return flipY;
        }

        public void setPos(float x, float y, float scaleX, float scaleY, float angle) {
            centerX = x;
            centerY = y;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            // For example, width 200 at scale 0.5 centred at x = 300 gives minX 250 and maxX 350.
            // A negative scale swaps the two.
            minX = x - width / 2 * scaleX;
            minY = y - height / 2 * scaleY;
            maxX = x + width / 2 * scaleX;
            maxY = y + height / 2 * scaleY;
        }

        public void draw(Canvas canvas) {
            canvas.save();
            // Translate, then rotate, then scale: drawing the bitmap at minus half its size then
            // centres it and turns it about its centre.
            canvas.translate(centerX, centerY);
            canvas.rotate(angle);
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(b, -width / 2, -height / 2, bitmapPaint);
            canvas.restore();
        }

        // The point is turned back by the image's angle, so a rotated image is hit inside its own edges.
        boolean contains(float x, float y) {
            double a = Math.toRadians(-angle);
            double dx = (x - centerX) * Math.cos(a) - (y - centerY) * Math.sin(a);
            double dy = (x - centerX) * Math.sin(a) + (y - centerY) * Math.cos(a);
            // For example, a 100 by 50 image at scale 2, turned 90 degrees and centred at 0,0,
            // contains the point 0,90, which maps to dx 90, dy 0.
            return Math.abs(dx) <= width / 2 * Math.abs(scaleX) && Math.abs(dy) <= height / 2 * Math.abs(scaleY);
        }
    }

    public WorkAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3);
        selectionPaint.setColor(Color.rgb(30, 136, 229));
        // The paint exists from construction, so a stroke made before any mode is chosen uses the
        // brush settings.
        setDraw();
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    public void setCenterContainerWidth(int width) {
        centerContainerWidth = width;
    }

    public void setCenterContainerHeight(int height) {
        centerContainerHeight = height;
    }

    /**
     * The first init loads after the pending layout, when the editor is set; later adds call
     * loadImages themselves.
     */
    public void init(ArrayList<String> paths, final int[] grid) {
        // The list is kept by reference, and loadImages reads it later.
        imagePaths = paths;
        if (firstInit) {
            // addImage centres by getWidth and getHeight, which are 0 until layout has run.
            post(new Runnable() {
                @Override
                public void run() {
                    loadImages(grid);
                }
            });
        }
    }

    /**
     * grid is {columns, rows} from EditorActivity.orderImages; each photo is fitted to its cell.
     * Without a grid each photo goes to the centre.
     */
    public void loadImages(int[] grid) {
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Sampled down while the photo stays at least as large as the canvas.
            options.inSampleSize = 1;
            // For example, a 4000 by 3000 photo in a 1000 by 800 area halves once to 2000 by 1500.
            // The next halving would give 750 in height, below 800, so the sample size is 2.
            while (options.outWidth / (options.inSampleSize * 2) >= centerContainerWidth
                    && options.outHeight / (options.inSampleSize * 2) >= centerContainerHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // If the resulting bitmap is null, addImage returns false and the photo is neither
            // placed nor counted.
            Bitmap bitmap = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path, options));

            // Cleared for each photo, so every new photo starts centred rather than at the last
            // selection.
            lookAtLastValues = false;
            if (addImage(bitmap, 1, path) && grid != null) {
                // For example, grid {2, 2} in a 1000 by 800 area gives 500 by 400 cells. The photo
                // at index 2 lands in column 0, row 1, centred at 250, 600.
                float cellWidth = (float) centerContainerWidth / grid[0];
                float cellHeight = (float) centerContainerHeight / grid[1];
                // Fits the photo inside its cell while keeping its aspect ratio. Unlike addImage,
                // this scale can exceed 1.
                float scale = Math.min(cellWidth / bitmap.getWidth(), cellHeight / bitmap.getHeight());
                getLastImage().setPos(cellWidth * (i % grid[0] + 0.5f), cellHeight * (i / grid[0] + 0.5f), scale, scale, 0);
            }
        }
        // Loading has ended: the spinner stops and leaves the canvas.
        editorActivity.progressBar.clearAnimation();
        editorActivity.progressBar.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * Adds at the last values when lookAtLastValues is set, else in the centre, fitted to the
     * canvas. Photos and stickers are counted here; text is counted by its callers.
     */
    public boolean addImage(Bitmap bitmap, int type, Object characteristic) {
        if (bitmap == null)
            return false;

        Img image = new Img(bitmap, type, characteristic);
        // Only photos store their path, since characteristic is a String only for them.
        if (type == 1)
            image.path = (String) characteristic;
        if (lookAtLastValues) {
            image.setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
        } else {
            // For example, 3000 by 2000 on a 1000 by 800 view gives min(1, 0.333, 0.4) = 0.333. A
            // small sticker keeps scale 1 and is never enlarged.
            float scale = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            image.setPos(getWidth() / 2f, getHeight() / 2f, scale, scale, 0);
        }
        images.add(image);

        // Frames and cursors are never counted.
        if (type == 1)
            TelmeLix.NUM_OF_SELECTED_IMAGES++;
        else if (type == 0)
            TelmeLix.NUM_OF_STICKERS++;
        invalidate();
        return true;
    }

    /**
     * The frame is stretched over the whole canvas and drawn above all else. A new frame takes
     * the old one's place in images, so a loop over images meets it once.
     */
    public void addFrame(Frame f) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), f.getResource());
        // Decoded at full size, and then a copy scaled to the frame size is kept.
        Img image = new Img(Bitmap.createScaledBitmap(bitmap, f.getFrameWidth(), f.getFrameHeight(), true), 3, f);
        // Centred at half its own size, so its top-left corner sits at 0,0.
        image.setPos(f.getFrameWidth() / 2f, f.getFrameHeight() / 2f, 1, 1, 0);

        // A replaced frame keeps its list position.
        if (frame == null)
            images.add(image);
        else
            images.set(images.indexOf(frame), image);
        frame = image;
        invalidate();
    }

    public Img getImage(int i) {
        // An out-of-range index gives null instead of throwing, so getLastImage on an empty list
        // returns null.
        return i >= 0 && i < images.size() ? images.get(i) : null;
    }

    public int getNumOfImages() {
        return images.size();
    }

    public Img getLastImage() {
        return getImage(images.size() - 1);
    }

    public Img getLastImageByType(int type) {
        // Scans from the end, so the image of that type most recently added or selected is found
        // first.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type)
                return images.get(i);
        }
        return null;
    }

    public Img selectLastImageByType(int type) {
        Img image = getLastImageByType(type);
        if (image != null)
            select(image);
        return image;
    }

    /**
     * The selected image goes to the end of images: the editor's trash reads the last image's
     * type to know what it deletes.
     */
    void select(Img image) {
        // removeAt clears selected when this image was the selected one, which is why selected is
        // set again after it is re-added.
        removeAt(images.indexOf(image));
        images.add(image);
        selected = image;
        isImageSelected = true;
        // When a photo is selected, its removal above already shifts the text index. When the text
        // itself is selected, removeAt sets -1 and this line sets the new last index.
        if (image.resourceType == 2)
            lastTextImagePosition = images.size() - 1;
        keepLastValues(image);
        invalidate();
    }

    void keepLastValues(Img image) {
        lastX = image.centerX;
        lastY = image.centerY;
        lastScaleX = image.scaleX;
        lastScaleY = image.scaleY;
        lastAngle = image.angle;
    }

    public boolean isImageSelected() {
        // Reads the field, not the static flag; the two agree only through select and
        // nothingSelected.
        return selected != null;
    }

    public Img getSelectedImage() {
        return selected;
    }

    public void nothingSelected() {
        selected = null;
        isImageSelected = false;
        invalidate();
    }

    public int countImagesByType(int type) {
        int count = 0;
        for (Img image : images) {
            if (image.resourceType == type)
                count++;
        }
        return count;
    }

    // Every removal goes through here, so the selection, the frame and lastTextImagePosition follow.
    void removeAt(int i) {
        Img image = images.remove(i);
        if (image == selected)
            nothingSelected();
        if (image == frame)
            frame = null;
        // For example, with text at index 3, removing index 1 leaves the text at index 2.
        if (lastTextImagePosition > i)
            lastTextImagePosition--;
        else if (lastTextImagePosition == i)
            lastTextImagePosition = -1;
        invalidate();
    }

    void uncount(Img image) {
        // The frame (3) and the cursor (4) have no counters.
        if (image.resourceType == 1)
            TelmeLix.NUM_OF_SELECTED_IMAGES--;
        else if (image.resourceType == 0)
            TelmeLix.NUM_OF_STICKERS--;
        else if (image.resourceType == 2)
            TelmeLix.NUM_OF_TEXT--;
    }

    /**
     * A delete: the counters follow. removeImage and removeLastImageByType leave them to their
     * callers.
     */
    public void removeSelected() {
        if (selected != null) {
            uncount(selected);
            removeAt(images.indexOf(selected));
        }
    }

    public void removeImage(Img image) {
        removeAt(images.indexOf(image));
    }

    public void removeLastImage() {
        if (images.size() > 0) {
            uncount(getLastImage());
            removeAt(images.size() - 1);
        }
    }

    public void removeLastImageByType(int type) {
        Img image = getLastImageByType(type);
        if (image != null)
            removeImage(image);
    }

    /**
     * The TelmeLix counters are not reset here.
     */
    public void removeAllImages() {
        images.clear();
        frame = null;
        lastTextImagePosition = -1;
        nothingSelected();
    }

    public void changeImageAt(int i, Img image) {
        images.set(i, image);
        invalidate();
    }

    public void clearWorkArea() {
        removeAllImages();
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        // mCanvas stays null until the first size change.
        if (mCanvas != null)
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Renders the text with its outline. The first render adds a text image; later ones replace
     * the one at lastTextImagePosition where it stands, keeping its place and flips.
     */
    public void makeBitmapByText(String text, int opacity, int textColor, String font, int outlineOpacity, int outlineColor, float outlineWidth, boolean lastValueValid) {
        // When dontDrawText is set every render does nothing and CURRENT_TEXT stays as it was.
        if (TelmeLix.dontDrawText)
            return;
        TelmeLix.CURRENT_TEXT = text;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontItem.getTypeface(getContext(), font));
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The stroke is drawn at twice outlineWidth, so it reaches outlineWidth outside the glyph;
        // padding of outlineWidth plus 2 on every side keeps it inside the bitmap.
        float pad = outlineWidth + 2;
        // For example, text 300 px wide with 70 px between ascent and descent and an outline of 4
        // gives pad 6 and a 313 by 83 bitmap. Empty text still gives a bitmap of at least 2 * pad
        // + 1 per side.
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 2 * pad) + 1, (int) (metrics.descent - metrics.ascent + 2 * pad) + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (outlineWidth > 0) {
            // The outline is drawn first and the fill on top, so the fill covers the inner half of
            // the stroke.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth * 2);
            paint.setColor(outlineColor);
            // setAlpha comes after setColor because setColor also replaces the alpha.
            paint.setAlpha(outlineOpacity);
            // ascent is negative, so a baseline at pad minus ascent puts the top of the tallest
            // glyph at pad.
            canvas.drawText(text, pad, pad - metrics.ascent, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(opacity);
        canvas.drawText(text, pad, pad - metrics.ascent, paint);

        TextOptions textOptions = new TextOptions(text, font, textColor, opacity, outlineColor, outlineOpacity, outlineWidth);
        if (isFirstText) {
            lookAtLastValues = false;
            // Placed in the centre because lookAtLastValues was just cleared. addImage does not
            // count text, so it is counted here.
            addImage(bitmap, 2, textOptions);
            TelmeLix.NUM_OF_TEXT++;
            lastTextImagePosition = images.size() - 1;
            isFirstText = false;
        } else {
            // The replacement takes its placement and flips from the text image at that index.
            Img old = images.get(lastTextImagePosition);
            Matrix matrix = new Matrix();
            // A flipped text stays flipped, because the new bitmap is mirrored with the same
            // signs.
            matrix.preScale(old.flipX ? -1 : 1, old.flipY ? -1 : 1);
            Img image = new Img(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), 2, textOptions);
            image.flipX = old.flipX;
            image.flipY = old.flipY;
            image.setPos(old.centerX, old.centerY, old.scaleX, old.scaleY, old.angle);
            images.set(lastTextImagePosition, image);
            // The selection moves to the replacement, so the outline and later moves follow it.
            if (selected == old)
                selected = image;
            invalidate();
        }
    }

    // Readies the paint for the brush; setErase readies it for the eraser.
    public void setDraw() {
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // Colour and width are read from the globals at this call; later changes have no effect
        // until setDraw or setErase runs again.
        drawPaint.setColor(TelmeLix.CURRENT_DRAW_COLOR);
        drawPaint.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
    }

    public void setErase() {
        setDraw();
        // CLEAR turns strokes on the stroke layer transparent, showing the images below.
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Set after setDraw, which had applied the brush width first.
        drawPaint.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            // Undo moves the newest stroke and its paint together, keeping the lists parallel.
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            redrawLayer();
            updateDrawIcons();
        }
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            redrawLayer();
            updateDrawIcons();
        }
    }

    void redrawLayer() {
        // Rebuilds the layer from empty. Erase strokes are replayed in order, so each still clears
        // only what was drawn before it.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < paths.size(); i++) {
            mCanvas.drawPath(paths.get(i), paints.get(i));
        }
        invalidate();
    }

    void updateDrawIcons() {
        String pkg = getContext().getPackageName();
        // toolOption4 and toolOption5 show undo and redo. The trash icon is the view the editor
        // returns for number drawResIDs.size().
        editorActivity.toolOption4.setImageResource(getResources().getIdentifier(paths.size() == 0 ? "icon_undo_button_disabled" : "icon_undo_button", "drawable", pkg));
        editorActivity.toolOption5.setImageResource(getResources().getIdentifier(undonePaths.size() == 0 ? "icon_redo_button_disabled" : "icon_redo_button", "drawable", pkg));
        editorActivity.getImageViewByNumber(Settings.drawResIDs.size(), false).setImageResource(getResources().getIdentifier(
                paths.size() == 0 && undonePaths.size() == 0 ? "icon_trash_disabled" : "icon_trash", "drawable", pkg));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new empty layer, and the strokes are replayed onto it at their old
        // coordinates.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        firstCanvasInit = false;
        redrawLayer();
    }

    // Photos first, then stickers, text and the cursor, then the drawing, with the frame on top.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Img image : images) {
            // Two passes over the same list set the layers regardless of insertion order, so every
            // photo sits below every sticker and text.
            if (image.resourceType == 1)
                image.draw(canvas);
        }
        for (Img image : images) {
            if (image.resourceType == 0 || image.resourceType == 2 || image.resourceType == 4)
                image.draw(canvas);
        }
        // Strokes lie above photos, stickers and text but below the frame.
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (frame != null)
            frame.draw(canvas);

        if (selected != null) {
            canvas.save();
            canvas.translate(selected.centerX, selected.centerY);
            canvas.rotate(selected.angle);
            // Uses the absolute scale, so a negatively scaled image still gets a box of positive
            // size.
            float ws = selected.width / 2 * Math.abs(selected.scaleX);
            float hs = selected.height / 2 * Math.abs(selected.scaleY);
            canvas.drawRect(-ws, -hs, ws, hs, selectionPaint);
            canvas.restore();
        }
    }

    // The topmost image under the point in drawing order; never the frame or the cursor.
    Img imageAt(float x, float y) {
        // Pass 0 checks stickers and text and pass 1 checks photos, matching what onDraw puts on
        // top.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = images.size() - 1; i >= 0; i--) {
                Img image = images.get(i);
                boolean inPass = pass == 0 ? image.resourceType == 0 || image.resourceType == 2 : image.resourceType == 1;
                if (inPass && image.contains(x, y))
                    return image;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // In draw mode nothing is selected or moved, and every event is consumed.
        if (DRAW_MODE) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                // Each stroke keeps its own copy of the paint, so later colour or width changes
                // don't alter it.
                paints.add(new Paint(drawPaint));
                // A new stroke drops the redo history.
                undonePaths.clear();
                undonePaints.clear();
                updateDrawIcons();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Only the newest path grows; on each move it is drawn whole onto the layer again.
                paths.get(paths.size() - 1).lineTo(x, y);
                mCanvas.drawPath(paths.get(paths.size() - 1), paints.get(paints.size() - 1));
                invalidate();
            }
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Img image = imageAt(x, y);
                if (image == null) {
                    nothingSelected();
                } else {
                    select(image);
                    // After select, the image is at the end of images, so its index is size minus
                    // one.
                    listener.onSelectImage(images.size() - 1);
                    if (image.resourceType == 1)
                        editorActivity.populatePhotoFooter();
                    else if (image.resourceType == 0)
                        editorActivity.populateStickerFooter();
                    else
                        editorActivity.populateTextFooter();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the reference distance and angle for pinch and rotate.
                touchDistance = distance(event);
                touchAngle = angle(event);
                break;
            // x and y are replaced, so touchX and touchY below follow the remaining finger and the
            // next one-finger move does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays leads the drag from here on.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(stays);
                y = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    if (event.getPointerCount() == 1) {
                        // With one finger the image moves by the change since the previous event.
                        selected.setPos(selected.centerX + x - touchX, selected.centerY + y - touchY, selected.scaleX, selected.scaleY, selected.angle);
                    } else {
                        float d = distance(event);
                        float a = angle(event);
                        // For example, fingers moving from 200 to 300 px apart scale the image by
                        // 1.5. The references then move on, so each move applies only its own
                        // change.
                        selected.setPos(selected.centerX, selected.centerY, selected.scaleX * d / touchDistance, selected.scaleY * d / touchDistance, selected.angle + a - touchAngle);
                        touchDistance = d;
                        touchAngle = a;
                    }
                    keepLastValues(selected);
                    invalidate();
                }
                break;
        }
        // Stored after every event, including those that select nothing.
        touchX = x;
        touchY = y;
        return true;
    }

    static float distance(MotionEvent event) {
        // Only pointers 0 and 1 are used, so any third finger is ignored.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    static float angle(MotionEvent event) {
        // The angle in degrees of the line from pointer 0 to pointer 1, from atan2.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
