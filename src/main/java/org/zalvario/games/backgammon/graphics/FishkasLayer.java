/*
 * Draws the backgammon pieces of a 28-slot board array as GL point sprites, along with their soft
 * shadows, move hints, a selection glow, a throw-out arrow, an animated moving piece and a dragged
 * piece. setDesc copies the board and rebuilds the per-colour point buffers through
 * updateFishkaCoords and setupStack, which also refresh the combined shadow buffer.
 * setAvailableCells and setSelected fill the hint and glow buffers from the same board array and
 * the shared isWhiteUp flip. drawGamePieces renders the GL layers and needs setRenderContext to
 * have been called first, while draw paints the selected and dragged piece through the scene
 * batch. setup sizes everything from DescUtils and can be rerun, releasing the previous GPU
 * objects first.
 */
package org.zalvario.games.backgammon.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.zalvario.games.backgammon.graphics.desc.MovingFishkaActor;
import org.zalvario.games.backgammon.graphics.desc.actions.BezierAction;
import org.zalvario.games.backgammon.graphics.desc.actions.CompleteListener;
import org.zalvario.games.backgammon.graphics.desc.actions.MoveToActionExt;
import org.zalvario.games.backgammon.graphics.gl.AlphaParticleShader;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.graphics.gl.PointSizeAttribute;
import org.zalvario.games.backgammon.graphics.gl.ShadowParticleShader;
import org.zalvario.games.backgammon.settings.FishkaSettings;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.utils.MathUtils;
import org.zalvario.games.backgammon.utils.SoundManager;

/**
 * Scene group whose constructor adds the moving-piece actor as a child; every other layer is drawn
 * by hand from the meshes created here, and all of them are released in dispose.
 */
public class FishkasLayer extends Group implements Disposable {

    private static final String TAG = "FishkasLayer";

    /**
     * Each point vertex holds x and y, so point n occupies floats 2n and 2n+1 in every coordinate
     * array below.
     */
    private static final int POSITION_COMPONENTS = 2;
    /**
     * Length of the shadow float array, room for 100 points: every white and black piece plus the
     * moving one must fit.
     */
    private static final int MAX_SHADOW_COORD_COUNT = 200;

    /**
     * The flash blends toward selectedColor over the first 1200 ms and back toward shadowColor
     * over the next 1200 ms, so it ends after 2400 ms.
     */
    private static final int FLASH_UP_DURATION_MILLIS = 1200;
    private static final int FLASH_DOWN_DURATION_MILLIS = 1200;

    /**
     * Point buffers for the pieces of each colour: setupStack writes their coords and flushCoords
     * receives the count. whiteSystem also marks whether setup resources exist.
     */
    private FishkasMesh whiteSystem;
    private FishkasMesh blackSystem;

    private Renderable shadowsRenderable; // shadows of all game pieces
    /**
     * Whites first, then blacks, then the moving piece if it is visible; drawGamePieces relies on
     * this order when it flashes one colour.
     */
    private float[] shadowsCoords; // shadow point coordinates

    /**
     * Board copy: slots 0-23 hold signed counts, positive for white and negative for black; slots
     * 24 and 26 hold white counts, and 25 and 27 hold black counts.
     */
    private int[] desc = new int[28];

    private Color shadowColor = new Color(0, 0, 0, 0.6f);
    private Color selectedColor = new Color(1, 1, 1, 1);
    private Color startFlashColor = new Color(1, 1, 1, 0.8f);

    private Color availabeColor = new Color(0, 1, 0, 0.9f);
    /**
     * -1 when no flash runs; 0 flashes the white shadows and 1 the black ones.
     */
    private int colorFlashShadowAnim = -1;

    /**
     * Mutable colour recomputed every frame by actFlashShadow while a flash runs.
     */
    private Color flashShadowColor = new Color();

    private float dragGamePieceSize;
    private MovingFishkaActor movingFishkaActor;
    /**
     * 0 picks the white texture, and any other value picks the black one.
     */
    private int draggingColor;
    /**
     * Centre of the dragged piece, fed by updateDragCoord.
     */
    private PointF draggingFishkaCoords;
    private OrthographicCamera camera;
    private RenderContext renderContext;
    private AlphaParticleShader shader;
    private ShadowParticleShader shadowShader;

    private Renderable selectedRenderable;
    private float[] selectedCoords;
    private Renderable availableMarksRenderable;
    private float[] availableCoords;

    private Texture whiteTexture;
    private Texture blackTexture;
    private Texture bottomTexture;
    private Texture topTexture;

    private Sprite throwOutArrowSprite;

    /**
     * Triangle markers on the board edge, drawn instead of the dot marks when isAvailableOnBorder
     * is set.
     */
    private FishkasMesh availableSystemTop;
    private FishkasMesh availableSystemBottom;

    private boolean isShadow = true;
    private boolean isAvailableOnBorder = false;
    private boolean isThrowOutArrow;
    private boolean isThrowOutRect;
    /**
     * Mirrors every computed y as DescUtils.height minus y; toggled through isInverted.
     */
    private boolean isWhiteUp;

    /**
     * Uptime in milliseconds at which the current flash began.
     */
    private long flashShadowAnimStart;

    private Collection<Integer> availableCells;
    /**
     * -1 means nothing is selected.
     */
    private int selectedCell;
    private boolean isDragging;

    /**
     * The piece textures are loaded once here rather than in setup, so rerunning setup keeps them;
     * the moving actor stays hidden until an animation shows it.
     */
    public FishkasLayer(float dragGamePieceSize) {
        this.dragGamePieceSize = dragGamePieceSize;
        movingFishkaActor = new MovingFishkaActor();
        movingFishkaActor.setVisible(false);
        addActor(movingFishkaActor);
        whiteTexture = new Texture(FishkaSettings.getFishkaWhitePath());
        blackTexture = new Texture(FishkaSettings.getFishkaBlackPath());
        draggingFishkaCoords = new PointF();
        selectedCell = -1;
        availableCells = new ArrayList<Integer>();
        isAvailableOnBorder = PreferenceUtils.get().isAvailableOnBorder();
        setup();
    }

    /**
     * disposeSetup runs first so that a repeat call frees the previous meshes, shaders and edge
     * textures before new ones replace them; on the first call it returns at once because
     * whiteSystem is still null.
     */
    public void setup() {
        disposeSetup();
        setupAvailableBorderMarks();
        setupShadows();
        setupAvailableMarks();
        setupSelected();

        whiteSystem = new FishkasMesh(30 * 2 + 20, whiteTexture, DescUtils.widthFishka, 1f);
        blackSystem = new FishkasMesh(30 * 2 + 20, blackTexture, DescUtils.widthFishka, 1f);

        movingFishkaActor.setWidth(DescUtils.widthFishka);
        movingFishkaActor.setHeight(DescUtils.widthFishka);

        // Y-up orthographic camera covering the whole screen in pixels, shared by every GL shader
        // call here.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.setToOrtho(false);

        setupThrowOut();
    }

    /**
     * Builds the throw-out arrow by drawing a right-pointing triangle on an Android bitmap, four
     * fifths of the border wide and half the height of rectCells[26], then wrapping it as a GL
     * texture.
     */
    private void setupThrowOut() {
        RectF rect = DescUtils.rectCells[26];

        Bitmap tempBufer = Bitmap.createBitmap(
                4 * DescUtils.borderWidth / 5,
                (int) rect.height() / 2,
                Bitmap.Config.ARGB_8888);

        Canvas tempCan = new Canvas(tempBufer);
        tempCan.save();

        // Path points are inset by half the stroke so the outline is not clipped at the bitmap
        // edge. For example, widthFishka 60 gives a 3 px stroke and a 1 px inset, because both
        // divisions are integer.
        final int strokeWidth = DescUtils.widthFishka / 20;

        Path path = new Path();
        path.moveTo(strokeWidth / 2, strokeWidth / 2);
        path.lineTo(tempCan.getWidth() - strokeWidth / 2, tempCan.getHeight() / 2);
        path.lineTo(strokeWidth / 2, tempCan.getHeight() - strokeWidth / 2);
        path.lineTo(strokeWidth / 2, strokeWidth / 2);
        path.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1EEF63);

        paint.setStrokeWidth(strokeWidth);
        tempCan.drawPath(path, paint);

        // The second pass fills the same triangle translucently inside the outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x7C5AFF00);

        tempCan.drawPath(path, paint);

        throwOutArrowSprite = new Sprite(new AndroidTexture(
                Pixmap.Format.RGB888, tempBufer, false)
        );
    }

    /**
     * One-point mesh for the glow under the selected piece; setSelected rewrites its single
     * vertex.
     */
    private void setupSelected() {
        selectedRenderable = new Renderable();
        selectedCoords = new float[POSITION_COMPONENTS * 1];
        Mesh mesh = new Mesh(false, POSITION_COMPONENTS, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"));
        mesh.setVertices(selectedCoords);
        selectedRenderable.meshPart.set(null, mesh, 0, mesh.getVertexSize(), GL20.GL_POINTS);

        // The point grows by blur, 30% of the piece width, and the same value is passed as the
        // alpha-test attribute.
        float blur = DescUtils.widthFishka * 0.3f;

        Material material = new Material();
        // The glow point is 1.2 times the piece width plus blur, so it extends past the piece's
        // edge.
        material.set(PointSizeAttribute.createPointSize(DescUtils.widthFishka * 1.2f + blur));
        material.set(FloatAttribute.createAlphaTest(blur));
        material.set(ColorAttribute.createDiffuse(selectedColor));
        selectedRenderable.material = material;
        selectedRenderable.meshPart.size = 1;
    }

    /**
     * Also creates the two shaders used by every GL layer, so they are created and disposed
     * together with the other setup resources.
     */
    private void setupShadows() {
        shader = new AlphaParticleShader();
        shader.init();
        shadowShader = new ShadowParticleShader();
        shadowShader.init();
        shadowsRenderable = new Renderable();
        shadowsCoords = new float[MAX_SHADOW_COORD_COUNT];
        // The mesh is sized to the whole array and starts with zero points to draw; updateShadows
        // sets the real count.
        Mesh mesh = new Mesh(false, MAX_SHADOW_COORD_COUNT, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"));
        mesh.setVertices(shadowsCoords);
        shadowsRenderable.meshPart.set(null, mesh, 0, mesh.getVertexSize(), GL20.GL_POINTS);

        float blur = DescUtils.widthFishka * 0.3f;

        Material material = new Material();
        material.set(PointSizeAttribute.createPointSize(DescUtils.widthFishka + blur));
        material.set(FloatAttribute.createAlphaTest(blur));
        material.set(ColorAttribute.createDiffuse(shadowColor));
        shadowsRenderable.material = material;
        shadowsRenderable.meshPart.size = 0;
    }

    /**
     * Requests a redraw only when the mode really changes; updateAvailableCoords keeps the
     * positions for both dot and edge marks current, so switching needs no recompute.
     */
    public void setAvailableOnBorder(boolean isAvailableOnBorder) {
        if (this.isAvailableOnBorder == isAvailableOnBorder) {
            return;
        }
        this.isAvailableOnBorder = isAvailableOnBorder;
        Gdx.graphics.requestRendering();
    }

    /**
     * Room for 24 hint points; each mark is a plain dot whose alpha-test value is half its size.
     */
    private void setupAvailableMarks() {
        availableMarksRenderable = new Renderable();
        availableCoords = new float[POSITION_COMPONENTS * 24];
        Mesh mesh = new Mesh(false, POSITION_COMPONENTS * 24, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"));
        mesh.setVertices(availableCoords);
        availableMarksRenderable.meshPart.set(null, mesh, 0, mesh.getVertexSize(), GL20.GL_POINTS);

        float widthCircle = DescUtils.widthFishka / 2.5f;

        Material material = new Material();
        material.set(PointSizeAttribute.createPointSize(widthCircle));
        material.set(FloatAttribute.createAlphaTest(widthCircle / 2));
        material.set(ColorAttribute.createDiffuse(availabeColor));
        availableMarksRenderable.material = material;
        availableMarksRenderable.meshPart.size = 0;
    }

    /**
     * Draws an upward triangle on a square bitmap two thirds of the border wide, keeps it for the
     * bottom-edge marks and rotates a copy 180 degrees for the top-edge marks; both meshes start
     * empty.
     */
    private void setupAvailableBorderMarks() {
        // The stroke never drops below 1 px: widthFishka 20 gives 20 / 26 = 0, which is raised to
        // 1.
        int strokeWidth = Math.max(DescUtils.widthFishka / 26, 1);
        Bitmap tempBufer = Bitmap.createBitmap(
                2 * DescUtils.borderWidth / 3,
                2 * DescUtils.borderWidth / 3,
                Bitmap.Config.ARGB_8888);

        Canvas tempCan = new Canvas(tempBufer);
        Path path = new Path();
        path.moveTo(tempCan.getWidth() / 2, strokeWidth / 2);
        path.lineTo(tempCan.getWidth() - strokeWidth / 2, tempCan.getHeight() - strokeWidth / 2);
        path.lineTo(strokeWidth / 2, tempCan.getHeight() - strokeWidth / 2);
        path.lineTo(tempCan.getWidth() / 2, strokeWidth / 2);
        path.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1EEF63);

        paint.setStrokeWidth(strokeWidth);
        tempCan.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x9C5AFF00);

        tempCan.drawPath(path, paint);

        Matrix matrix = new Matrix();
        matrix.setRotate(180);

        Bitmap topBufer = Bitmap.createBitmap(
                tempBufer, 0, 0,
                tempBufer.getWidth(), tempBufer.getHeight(),
                matrix, true);

        bottomTexture = new AndroidTexture(
                Pixmap.Format.RGB888, tempBufer, true);

        availableSystemBottom = new FishkasMesh(12 * 2, bottomTexture, bottomTexture.getHeight(), 1);
        availableSystemBottom.flushCoords(0);

        topTexture = new AndroidTexture(
                Pixmap.Format.RGB888, topBufer, true);

        // Both meshes take the bottom texture's height as their size; the rotated copy has the
        // same square dimensions.
        availableSystemTop = new FishkasMesh(12 * 2, topTexture, bottomTexture.getHeight(), 1);
        availableSystemTop.flushCoords(0);

    }

    /**
     * Zero-fills first so points beyond a smaller new count keep no stale positions, then packs
     * whites, blacks and the visible moving piece back to back. For example, 15 whites and 14
     * blacks put the blacks at floats 30-57 and the moving piece at 58-59, for 30 points.
     */
    private void updateShadows() {
        Arrays.fill(shadowsCoords, 0);
        System.arraycopy(whiteSystem.coords, 0,
                shadowsCoords,
                0,
                whiteSystem.meshPart.size * POSITION_COMPONENTS);
        System.arraycopy(blackSystem.coords, 0,
                shadowsCoords,
                whiteSystem.meshPart.size * POSITION_COMPONENTS,
                blackSystem.meshPart.size * POSITION_COMPONENTS);

        int offset = whiteSystem.meshPart.size + blackSystem.meshPart.size;

        if (movingFishkaActor.isVisible()) {
            shadowsCoords[POSITION_COMPONENTS * offset] = movingFishkaActor.getX();
            shadowsCoords[POSITION_COMPONENTS * offset + POSITION_COMPONENTS - 1] = movingFishkaActor.getY();
            offset++;
        }

        shadowsRenderable.meshPart.mesh.updateVertices(0, shadowsCoords);
        shadowsRenderable.meshPart.size = offset;
    }

    /**
     * Copies the given cells into the layer's own list, so later changes to the caller's
     * collection don't alter the hints, then rebuilds every hint buffer.
     */
    public void setAvailableCells(Collection<Integer> availableCells) {
        Log.d(TAG, "setAvailableCells : " + availableCells);

        this.availableCells.clear();
        this.availableCells.addAll(availableCells);
        updateAvailableCoords();
    }

    /**
     * Walks availableCells once. Cells 26 and 27 only enable and place the throw-out arrow; every
     * other cell adds a dot to availableCoords and possibly a triangle to one edge buffer. All
     * counters restart at zero on each call, so earlier hints disappear.
     */
    public void updateAvailableCoords() {
        isThrowOutArrow = false;

        int nodes = 0;
        int topBufCounter = 0;
        int bottomBufCounter = 0;

        for (Integer cell : availableCells) {

            if (cell == 27 || cell == 26) {

                isThrowOutArrow = true;
                float throwCellCenter;

                // The arrow goes at three quarters of the height for cell 26 in normal orientation
                // or cell 27 when inverted, and at one quarter otherwise. With height 800 that is
                // 600 or 200, and the sprite is centred on that y against the right border.
                if (cell == 26 && !isWhiteUp ||
                        cell == 27 && isWhiteUp) {
                    throwCellCenter = (DescUtils.height * 3) / 4;
                } else {
                    throwCellCenter = DescUtils.height / 4;
                }

                throwOutArrowSprite.setPosition(
                        DescUtils.width - DescUtils.borderWidth,
                        (int) (throwCellCenter - throwOutArrowSprite.getHeight() / 2f));
                continue;
            }

            // For a non-empty stack, the dot sits half a piece plus a sixth beyond the top piece's
            // y: added for cells below 12, subtracted for the rest, and reversed when inverted.
            // With widthFishka 60 that is 30 + 10 = 40 px. An empty cell gets the first piece
            // position.
            int stackNo = Math.abs(desc[cell]);
            int offset = 0;

            if (stackNo > 0) {
                offset = cell < 12 ? 1 : -1;
                if (isWhiteUp) {
                    offset = -offset;
                }
                availableCoords[POSITION_COMPONENTS * nodes + POSITION_COMPONENTS - 1] =
                        DescUtils.height - DescUtils.getYByNo(cell, stackNo, stackNo - 1, isWhiteUp) +
                                offset * (DescUtils.widthFishka / 2 + DescUtils.widthFishka / 6);
            } else {
                availableCoords[POSITION_COMPONENTS * nodes + POSITION_COMPONENTS - 1] =
                        DescUtils.height - DescUtils.getYByNo(cell, 1, 0, isWhiteUp);
            }


            availableCoords[POSITION_COMPONENTS * nodes] = DescUtils.getXByNo(cell);

            // Cells 0-11 map to the bottom edge and 12-23 to the top, swapped when inverted; any
            // other cell gets a dot but no edge triangle.
            if ((cell < 12 && !isWhiteUp)
                    || (cell < 24 && cell >= 12 && isWhiteUp)) {
                availableSystemBottom.coords[POSITION_COMPONENTS * bottomBufCounter] =
                        DescUtils.getXByNo(cell);

                availableSystemBottom.coords[POSITION_COMPONENTS * bottomBufCounter + 1] =
                        DescUtils.borderWidth / 2;

                bottomBufCounter++;
            } else if (cell >= 12 && cell < 24 && !isWhiteUp
                    || (cell < 12 && isWhiteUp)) {
                availableSystemTop.coords[POSITION_COMPONENTS * topBufCounter] =
                        DescUtils.getXByNo(cell);

                availableSystemTop.coords[POSITION_COMPONENTS * topBufCounter + 1] =
                        DescUtils.height - DescUtils.borderWidth / 2;

                topBufCounter++;
            }


            nodes++;
        }

        // flushCoords receives the number of filled points in each edge buffer.
        availableSystemBottom.flushCoords(bottomBufCounter);
        availableSystemTop.flushCoords(topBufCounter);

        availableMarksRenderable.meshPart.mesh.updateVertices(0, availableCoords);
        availableMarksRenderable.meshPart.size = nodes;
        Gdx.graphics.requestRendering();
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /**
     * Only the first 28 values are copied, so the caller may reuse its array afterwards.
     */
    public void setDesc(int[] desc) {
        Log.d(TAG, "set desc to view:" + Arrays.toString(desc));
        System.arraycopy(desc, 0, this.desc, 0, 28);
        updateFishkaCoords();
        Gdx.graphics.requestRendering();
    }

    /**
     * Rebuilds both colour buffers from desc. Each colour's counter marks its next free point, so
     * stacks are packed in slot order without gaps, and the final counters become the point
     * counts. For example, desc[0]=2 and desc[5]=3 fill white points 0-1 and then 2-4.
     */
    public void updateFishkaCoords() {
        Log.d("APAI", "updateFishkaCoords : Height:" + DescUtils.height);
        int counterWhites = 0;
        int counterBlacks = 0;

        for (int i = 0; i < 24; i++) {
            if (desc[i] == 0) {
                continue;
            }

            FishkasMesh buffer;
            int counter;
            if (desc[i] > 0) {
                buffer = whiteSystem;
                counter = counterWhites;
                counterWhites += desc[i];
            } else {
                buffer = blackSystem;
                counter = counterBlacks;
                counterBlacks -= desc[i];
            }
            // Slots 12-23 are mirrored to grow from the top edge and 0-11 grow from the bottom,
            // both starting at startFishkaY.
            setupStack(buffer.coords, counter, Math.abs(desc[i]), i, i > 11, DescUtils.startFishkaY);
        }

        // Slots 24 and 25 start just past mid-height, with 24 mirrored into the upper half; slots
        // 26 and 27 start one border in, with 26 mirrored to the top.
        if (desc[24] > 0) {
            setupStack(whiteSystem.coords, counterWhites, desc[24], 24, true,
                    DescUtils.height / 2 + DescUtils.widthFishka / 2);
            counterWhites += desc[24];
        }

        if (desc[25] > 0) {
            setupStack(blackSystem.coords, counterBlacks, desc[25], 25, false,
                    DescUtils.height / 2 + DescUtils.widthFishka / 2);
            counterBlacks += desc[25];
        }

        if (desc[26] > 0) {
            setupStack(whiteSystem.coords, counterWhites, desc[26], 26, true,
                    DescUtils.borderWidth + DescUtils.widthFishka / 2);
            counterWhites += desc[26];
        }

        if (desc[27] > 0) {
            setupStack(blackSystem.coords, counterBlacks, desc[27], 27, false,
                    DescUtils.borderWidth + DescUtils.widthFishka / 2);
            counterBlacks += desc[27];
        }

        // Shadows are rebuilt last because updateShadows copies from these freshly filled buffers.
        whiteSystem.flushCoords(counterWhites);
        blackSystem.flushCoords(counterBlacks);
        updateShadows();

    }

    /**
     * Writes count points starting at index counter, one piece width apart unless that exceeds
     * heightStack. For example, widthFishka 40, heightStack 200 and count 7 give (200 - 40) / 6 =
     * 26 px steps, so the last piece starts 160 px above startY.
     */
    private void setupStack(float[] buffer, int counter, int count, int place, boolean isUp, float startY) {
        // pieces overlap when the stack doesn't fit into the stack height
        int offset = DescUtils.widthFishka * count <= DescUtils.heightStack
                ? DescUtils.widthFishka
                : (DescUtils.heightStack - DescUtils.widthFishka) / (count - 1);

        for (int i = 0; i < count; i++, counter++) {
            buffer[POSITION_COMPONENTS * counter] = DescUtils.getXByNo(place);
            buffer[POSITION_COMPONENTS * counter + POSITION_COMPONENTS - 1] = startY + offset * i;

            // isUp and isWhiteUp each mirror y about the board height, so when both hold they
            // cancel out.
            if (isUp) {
                buffer[POSITION_COMPONENTS * counter + POSITION_COMPONENTS - 1] =
                        DescUtils.height - buffer[POSITION_COMPONENTS * counter + POSITION_COMPONENTS - 1];
            }

            if (isWhiteUp) {
                buffer[POSITION_COMPONENTS * counter + POSITION_COMPONENTS - 1] =
                        DescUtils.height - buffer[POSITION_COMPONENTS * counter + POSITION_COMPONENTS - 1];
            }
        }
    }


    /**
     * Animates one piece from cell from to cell to with a 0.6 s actor action and shows the moving
     * actor. The listener runs after ProxyCompleteListener ends the animation state and plays the
     * placement sound. The board array is not changed here.
     */
    public void startFishkaAnimation(int from, int to, CompleteListener listener, List<Integer> path, int color) {
        Log.d(TAG, "startFishkaAnimation");
        GameViewAdapter.onStartAnimation();
        boolean isMovedVert = false;
        // A move between the lower cells 0-11 and the upper cells 12-23 uses MoveToActionExt; any
        // other move arcs through a BezierAction.
        if ((from < 12 && to >= 12 && to < 24) || (to < 12 && from >= 12 && from < 24)) {
            isMovedVert = true;
        }

        float startPosX = DescUtils.getXByNo(from);
        int startStackInd = Math.abs(desc[from]);
        // The landing index is 0 when a destination below 24 holds the opposite colour, that is,
        // when the two counts have different signs; otherwise it is one above the destination's
        // current count. For example, desc[from]=3 with desc[to]=-1 gives 0, and with desc[to]=2
        // gives 3.
        int endStackInd = to < 24 && desc[from] * desc[to] < 0 ? 0 : Math.abs(desc[to]) + 1;

        // The start is the top piece of the source stack; the max(..., 0) keeps the index from
        // going negative for an empty stack.
        float startPosY = DescUtils.height - DescUtils.getYByNo(from, startStackInd, Math.max(startStackInd - 1, 0), isWhiteUp);

        float endPosX = DescUtils.getXByNo(to);
        float endPosY = DescUtils.height - DescUtils.getYByNo(to, endStackInd, Math.max(endStackInd - 1, 0), isWhiteUp);

        movingFishkaActor.setPosition(startPosX, startPosY, Align.center);

        if (color == 0) {
            movingFishkaActor.setTexture(whiteTexture);
        } else {
            movingFishkaActor.setTexture(blackTexture);
        }

        TemporalAction action;

        if (isMovedVert) {
            action = MoveToActionExt.getAction(endPosX, endPosY);
            ((MoveToActionExt) action).setListener(new ProxyCompleteListener(listener), path);
        } else {
            // When either end is a bottom cell, the y values are mirrored, so one computation
            // bends every arc the same way, and they are mirrored back afterwards.
            boolean useInvert =
                    (DescUtils.isCellFromBottom(from) || DescUtils.isCellFromBottom(to));
            if (useInvert) {
                startPosY = DescUtils.height - startPosY;
                endPosY = DescUtils.height - endPosY;
            }

            float stretch = Math.abs(startPosX - endPosX);

            // Both inner control points share one height: the higher end raised by the horizontal
            // distance, but never past half the board height. For example, height 800 with ends at
            // y 100 and 140 that are 60 px apart gives 140 + min(400 - 140, 60) = 200.
            float betwYCoord = Math.max(startPosY, endPosY);

            float offset = Math.min(
                    DescUtils.height / 2 - betwYCoord,
                    stretch);

            betwYCoord += offset;

            if (useInvert) {
                startPosY = DescUtils.height - startPosY;
                endPosY = DescUtils.height - endPosY;
                betwYCoord = DescUtils.height - betwYCoord;
            }

            action = BezierAction.getAction(
                    new Vector2(startPosX, startPosY),
                    new Vector2(startPosX, betwYCoord),
                    new Vector2(endPosX, betwYCoord),
                    new Vector2(endPosX, endPosY));
            ((BezierAction) action).setListener(new ProxyCompleteListener(listener), path);
        }
        action.setActor(movingFishkaActor);
        action.setDuration(0.6f);

        movingFishkaActor.addAction(action);
        movingFishkaActor.setVisible(true);

    }

    /**
     * Wraps the caller's listener so every finished move ends the animation state and plays the
     * placement sound, even when the listener is null.
     */
    public static class ProxyCompleteListener implements CompleteListener {

        private CompleteListener listener;

        public ProxyCompleteListener(CompleteListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(List<Integer> path) {
            GameViewAdapter.onEndAnimation(false);

            SoundManager.playPlaced();

            if (listener != null) {
                listener.onComplete(path);
            }
        }
    }


    /**
     * The assignment sits inside the test: a negative value clears the selection and leaves the
     * glow coordinates untouched, while a valid cell moves the glow onto its top piece.
     */
    public void setSelected(int selected) {
        if ((selectedCell = selected) >= 0) {
            selectedCoords[0] = DescUtils.getXByNo(selectedCell);
            int stackNo = Math.abs(desc[selectedCell]);
            selectedCoords[1] = DescUtils.height -
                    DescUtils.getYByNo(selectedCell, stackNo, stackNo - 1, isWhiteUp);
            selectedRenderable.meshPart.mesh.updateVertices(0, selectedCoords);
        }
        Gdx.graphics.requestRendering();
    }

    /**
     * Rebuilding the shadows after hiding the actor drops the moving piece's shadow point.
     */
    public void hideAnimationFishka() {
        movingFishkaActor.setVisible(false);
        updateShadows();
        Gdx.graphics.requestRendering();
    }

    public void removeSelected() {
        selectedCell = -1;
        Gdx.graphics.requestRendering();
    }

    /**
     * Starts drawing a dragged piece of the given colour at the last updateDragCoord point until
     * removeDragging is called.
     */
    public void setDragging(int draggingColor) {
        this.draggingColor = draggingColor;
        isDragging = true;
    }

    public void updateDragCoord(float x, float y) {
        draggingFishkaCoords.set(x, y);
    }

    public void removeDragging() {
        isDragging = false;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * Returns the selected piece's texture: chosen by sign for cells 0-23 and fixed for 24 and 25;
     * null when nothing is selected and for cells 26 and 27.
     */
    private Texture getTextureSelected() {
        if (selectedCell < 0)
            return null;

        Texture texture = null;
        if (selectedCell < 24) {
            texture = desc[selectedCell] > 0 ? whiteTexture : blackTexture;
        } else if (selectedCell == 24) {
            texture = whiteTexture;
        } else if (selectedCell == 25) {
            texture = blackTexture;
        }
        return texture;
    }

    /**
     * Draws any renderable with the shadow shader inside its own render-context pass.
     */
    public void drawShadows(Renderable renderable) {

        renderContext.begin();
        shadowShader.begin(camera, renderContext);
        shadowShader.render(renderable);
        shadowShader.end();
        renderContext.end();

    }

    /**
     * The GL order within one render-context pass is shadows, then pieces, then hint marks, then
     * the selection glow.
     */
    public void drawGamePieces() {
        renderContext.begin();

        if (isShadow) {
            shadowShader.begin(camera, renderContext);
            // During a flash the shadow buffer is drawn as two ranges, the flashing colour with
            // flashShadowColor and the other with shadowColor; offset and size are reset
            // afterwards to span all the pieces.
            switch (colorFlashShadowAnim) {
                case 0:
                    shadowsRenderable.material.set(ColorAttribute.createDiffuse(flashShadowColor));
                    shadowsRenderable.meshPart.offset = 0;
                    shadowsRenderable.meshPart.size = whiteSystem.meshPart.size;
                    shadowShader.render(shadowsRenderable);

                    shadowsRenderable.material.set(ColorAttribute.createDiffuse(shadowColor));
                    shadowsRenderable.meshPart.offset = whiteSystem.meshPart.size;
                    shadowsRenderable.meshPart.size = blackSystem.meshPart.size;
                    shadowShader.render(shadowsRenderable);

                    shadowsRenderable.meshPart.offset = 0;
                    shadowsRenderable.meshPart.size = blackSystem.meshPart.size + whiteSystem.meshPart.size;

                    break;
                case 1:
                    shadowsRenderable.material.set(ColorAttribute.createDiffuse(flashShadowColor));
                    shadowsRenderable.meshPart.offset = whiteSystem.meshPart.size;
                    shadowsRenderable.meshPart.size = blackSystem.meshPart.size;
                    shadowShader.render(shadowsRenderable);

                    shadowsRenderable.material.set(ColorAttribute.createDiffuse(shadowColor));
                    shadowsRenderable.meshPart.offset = 0;
                    shadowsRenderable.meshPart.size = whiteSystem.meshPart.size;
                    shadowShader.render(shadowsRenderable);

                    shadowsRenderable.meshPart.offset = 0;
                    shadowsRenderable.meshPart.size = blackSystem.meshPart.size + whiteSystem.meshPart.size;
                    break;
                case -1:
                    shadowShader.render(shadowsRenderable);
            }
            shadowShader.end();
        }

        shader.begin(camera, renderContext);
        shader.render(whiteSystem);
        shader.render(blackSystem);

        // Edge triangles go through the piece shader and dots through the shadow shader, so the
        // piece shader must end before the shadow shader begins.
        if (isAvailableOnBorder) {
            shader.render(availableSystemBottom);
            shader.render(availableSystemTop);
            shader.end();
        } else {
            shader.end();
            shadowShader.begin(camera, renderContext);
            shadowShader.render(availableMarksRenderable);
            shadowShader.end();
        }

        // Same texture choice as getTextureSelected; here it only decides whether the glow is
        // drawn, and the glow is drawn only when shadows are enabled.
        Texture texture = null;
        if (selectedCell >= 0) {
            if (selectedCell < 24) {
                texture = desc[selectedCell] > 0 ? whiteTexture : blackTexture;
            } else if (selectedCell == 24) {
                texture = whiteTexture;
            } else if (selectedCell == 25) {
                texture = blackTexture;
            }
        }

        if (texture != null && isShadow) {
            shadowShader.begin(camera, renderContext);
            shadowShader.render(selectedRenderable);
            shadowShader.end();
        }


        renderContext.end();

    }

    public void setThrowOutRect(boolean isThrowOutRect) {
        this.isThrowOutRect = isThrowOutRect;
    }

    public void drawThrowOutArrow(Batch batch) {
        // The arrow shows only when a throw-out cell is among the hints, nothing is selected and
        // isThrowOutRect is off.
        if (!isThrowOutArrow || selectedCell != -1 || isThrowOutRect) {
            return;
        }
        batch.begin();
        throwOutArrowSprite.draw(batch);
        batch.end();
    }

    /**
     * After the child moving actor, paints the selected piece at the glow position and the dragged
     * piece at dragGamePieceSize, each centred on its point.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Texture temp = getTextureSelected();

        if (temp != null) {
            batch.draw(temp,
                    selectedCoords[0] - DescUtils.widthFishka / 2,
                    selectedCoords[1] - DescUtils.widthFishka / 2,
                    DescUtils.widthFishka,
                    DescUtils.widthFishka);
        }

        if (isDragging) {
            temp = draggingColor == 0 ? whiteTexture : blackTexture;

            batch.draw(temp,
                    draggingFishkaCoords.x - dragGamePieceSize / 2,
                    draggingFishkaCoords.y - dragGamePieceSize / 2,
                    dragGamePieceSize,
                    dragGamePieceSize);
        }

    }

    /**
     * color selects whose shadows flash, 0 for white and 1 for black; act advances the flash every
     * frame.
     */
    public void startFlashShadowAnimation(int color) {
        colorFlashShadowAnim = color;
        flashShadowAnimStart = SystemClock.uptimeMillis();
        Log.d(TAG, "startFlashShadowAnimation");
        GameViewAdapter.onStartAnimation();
    }

    /**
     * For example, at 600 ms the colour sits at ratio smoothStep(0.5) between startFlashColor and
     * selectedColor, and from 1200 to 2400 ms it blends back toward shadowColor. Any other elapsed
     * time stops the flash and reports the end of the animation.
     */
    private void actFlashShadow() {
        if (colorFlashShadowAnim == -1) {
            return;
        }

        long anim = SystemClock.uptimeMillis() - flashShadowAnimStart;

        if (anim < FLASH_UP_DURATION_MILLIS) {
            float ratio = MathUtils.smoothStep(anim / (float) FLASH_UP_DURATION_MILLIS);
            flashShadowColor.set(
                    MathUtils.mix(startFlashColor.r, selectedColor.r, ratio),
                    MathUtils.mix(startFlashColor.g, selectedColor.g, ratio),
                    MathUtils.mix(startFlashColor.b, selectedColor.b, ratio),
                    MathUtils.mix(startFlashColor.a, selectedColor.a, ratio));
        } else if (anim > FLASH_DOWN_DURATION_MILLIS && anim < FLASH_DOWN_DURATION_MILLIS + FLASH_UP_DURATION_MILLIS) {
            float ratio = MathUtils.smoothStep((anim - FLASH_DOWN_DURATION_MILLIS)
                    / (float) FLASH_DOWN_DURATION_MILLIS);
            flashShadowColor.set(
                    MathUtils.mix(selectedColor.r, shadowColor.r, ratio),
                    MathUtils.mix(selectedColor.g, shadowColor.g, ratio),
                    MathUtils.mix(selectedColor.b, shadowColor.b, ratio),
                    MathUtils.mix(selectedColor.a, shadowColor.a, ratio));
        } else {
            colorFlashShadowAnim = -1;
            Log.d(TAG, "end FlashShadowAnimation");
            GameViewAdapter.onEndAnimation(false);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actFlashShadow();
    }

    public void setShadows(boolean isShadow) {
        if (this.isShadow != isShadow) {
            this.isShadow = isShadow;
        }
    }

    /**
     * Only a real change does work: the marks and pieces are recomputed with the new flip, and
     * re-running setSelected moves the glow.
     */
    public void isInverted(boolean inverted) {
        if (isWhiteUp == inverted) {
            return;
        }

        isWhiteUp = inverted;
        updateAvailableCoords();
        updateFishkaCoords();

        if (selectedCell != -1) {
            setSelected(selectedCell);
        }

        Gdx.graphics.requestRendering();
    }

    /**
     * The piece textures are freed only here, because setup keeps them.
     */
    @Override
    public void dispose() {
        disposeSetup();
        whiteTexture.dispose();
        blackTexture.dispose();
    }

    /**
     * A null whiteSystem means there is nothing to free; setting it to null at the end makes a
     * second call a no-op.
     */
    private void disposeSetup() {
        if (whiteSystem == null) {
            return;
        }
        shader.dispose();
        shadowShader.dispose();
        shadowsRenderable.meshPart.mesh.dispose();
        selectedRenderable.meshPart.mesh.dispose();
        availableMarksRenderable.meshPart.mesh.dispose();
        whiteSystem.dispose();
        blackSystem.dispose();
        availableSystemBottom.dispose();
        availableSystemTop.dispose();
        bottomTexture.dispose();
        topTexture.dispose();
        throwOutArrowSprite.getTexture().dispose();
        whiteSystem = null;
    }

}
