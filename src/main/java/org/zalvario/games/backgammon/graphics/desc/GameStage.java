/*
 * Runs the backgammon board screen as a libGDX stage: it builds the board background, piece layer,
 * two 3D dice with point-sprite shadows, a dice button and text, achievement and game-over layers,
 * then draws them in a fixed order each frame. Game code drives it through calls that throw or
 * place dice, show messages and open or close the game-over layer. resize rebuilds everything that
 * depends on screen size. Dice that rest together on one half of the board are drawn from the
 * shared four-slot diceValues array, so a double shows as four dice. Bitmap fonts are generated
 * once with FreeType and cached as files in local storage.
 */
package org.zalvario.games.backgammon.graphics.desc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.graphics.AchieveLayer;
import org.zalvario.games.backgammon.graphics.BitmapFontWriter;
import org.zalvario.games.backgammon.graphics.FishkasLayer;
import org.zalvario.games.backgammon.graphics.GameOverLayer;
import org.zalvario.games.backgammon.graphics.GameViewAdapter;
import org.zalvario.games.backgammon.graphics.LabelLayer;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.graphics.gl.Dice;
import org.zalvario.games.backgammon.graphics.gl.PointSizeAttribute;
import org.zalvario.games.backgammon.settings.BackgroundManager;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.utils.SoundManager;

import timber.log.Timber;

public class GameStage extends Stage {
	
    /**
     * Number of floats per shadow vertex (x, y); the shadow array is indexed as point *
     * POSITION_COMPONENTS.
     */
    private static final int POSITION_COMPONENTS = 2;

	public static final String FONT_PATH = "fonts/olympia_deco.ttf";
	
	private static final String TAG = "DescLayer";

	// bg cells
	private DescBackground background;
	
	private SpriteBatch batch;
	private Texture backgroundTexture;
	private FishkasLayer fishkas;
    private LabelLayer labelLayer;
    private RenderContext renderContext;

    private Sprite upButtonSprite;
    private Sprite downButtonSprite;

    private Button button;
	
	private Dice dice1;
	private Dice dice2;

	/**
	 * Diffuse colour of the dice shadow points: black at 60% opacity.
	 */
	private Color shadowColor = new Color(0, 0, 0, 0.6f);

	// for draw shadows
	private float[] diceShadowsCoords;
	private Renderable diceShadowsRenderable;
	/**
	 * Reused output buffer filled by Dice.getShadowCoordinates, so no array is allocated per
	 * frame.
	 */
	private int [] coordsBuffer = new int[2];

    private Context context;

	private BitmapFont bitmapFont;
	private BitmapFont bitmapFontSmall;
	private BitmapFont bitmapFontSmall2;

	/**
	 * Page size of the glyph packer, also passed to the font writer so the saved .fnt matches the
	 * packed texture.
	 */
	private int fontMapWidth = 1024;
	private int fontMapHeight = 512;

    /**
     * Glyph set baked into every generated font, taken from the alphabet and numbers string
     * resources.
     */
    private String chars;
    private String abcLang;
    /**
     * One slot per die shown for a roll; doubles fill all four. drawDices draws a die at half
     * opacity when its slot is zero or less.
     */
    private int[] diceValues;

    /**
     * Kept so resize can apply the orientation to the new background it builds.
     */
    private boolean isWhiteUp = true;

    private Random random = new Random();
    private GameOverLayer gameOverLayer;
    private AchieveLayer achieveLayer;
    private float diceButtonSize;


    /**
     * Holds the application context, which outlives any single activity, and builds the glyph set
     * before init, because init generates the large font from it.
     */
    public GameStage(Viewport viewport, Context context) {
        super(viewport);
        this.context = context.getApplicationContext();
        this.chars = context.getString(R.string.abc)
                + context.getString(R.string.numbers);
        abcLang = context.getString(R.string.abc_lang);
        Timber.d("Create gameStage:"+viewport.getScreenWidth()+" : "+viewport.getScreenHeight());
        init();
        // Makes running actions request a redraw, so animations still advance when the app does
        // not render continuously.
        setActionsRequestRendering(true);
    }

    /**
     * Creation order matters: the background is built and turned into an RGB565 texture, then
     * actors are added in stacking order (pieces, dice button, labels, achievements). Dice.init
     * and Dice.createShader run before any Dice is made.
     */
    private void init() {
        batch = new SpriteBatch();
        long time1 = System.currentTimeMillis();
        background = BackgroundManager.get().getBackgroundForGame(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Timber.d("getBackgroundForGame"+(System.currentTimeMillis() - time1));
        background.prepareSpadesForGL();

        long time = System.currentTimeMillis();
        Bitmap bmp = background.getBackgroundBitmap();
        backgroundTexture = new AndroidTexture(Pixmap.Format.RGB565, bmp, false);
        Timber.d("getDescBitmapGL"+ (System.currentTimeMillis() - time));

        renderContext = new RenderContext(new DefaultTextureBinder(1, 1));
        fishkas = new FishkasLayer(context.getResources().getDimension(R.dimen.game_piece_drag_size));
        fishkas.setRenderContext(renderContext);
        // Added first, so every later actor is drawn above the pieces.
        addActor(fishkas);
        Texture t1 = new Texture("images/button_dice_unpress.png");
        Texture t2 = new Texture("images/button_dice_press.png");
        upButtonSprite = new Sprite(t1);
        downButtonSprite = new Sprite(t2);
        Button.ButtonStyle bs = new Button.ButtonStyle(new SpriteDrawable(upButtonSprite), new SpriteDrawable(downButtonSprite),null);

        diceButtonSize = context.getResources().getDimension(R.dimen.dice_button_size);
        button = new Button(bs);
        // Stays hidden until setActiveButton places it.
        button.setVisible(false);
        button.setHeight(diceButtonSize);
        button.setWidth(diceButtonSize);
        addActor(button);

        Dice.init(context);
        Dice.createShader();
        // Both dice share one mipmapped texture with linear filtering.
        Texture texture = new Texture(Gdx.files.internal("images/dice_rounded_white.png"), true);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        dice1 = setupDice(texture);
        dice2 = setupDice(texture);

        diceValues = new int[4];
        bitmapFont = getBitmapFont(DescUtils.height / 16, Gdx.files.internal(FONT_PATH), "large");
        labelLayer = new LabelLayer(bitmapFont);
        addActor(labelLayer);

        achieveLayer = new AchieveLayer(bitmapFont, context.getResources());
        addActor(achieveLayer);

        diceShadowsRenderable = new Renderable();
        diceShadowsCoords = new float[10];
        // Static 2D position mesh holding up to ten vertices; drawDices rewrites it whenever
        // shadows change.
        Mesh mesh = new Mesh(false, 10, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"));
        mesh.setVertices(diceShadowsCoords);
        // Each shadow is drawn as one point sprite.
        diceShadowsRenderable.meshPart.set(null, mesh, 0, mesh.getVertexSize(), GL20.GL_POINTS);
        // Shadow point size is 1.3 × widthFishka, with the 0.3 part also set as the alpha-test
        // value; for widthFishka 100 that gives a 130 point size and 30 alpha test.
        float pointSize = DescUtils.widthFishka * 0.3f;

        Material material = new Material();
        material.set(PointSizeAttribute.createPointSize(pointSize + DescUtils.widthFishka));
        material.set(FloatAttribute.createAlphaTest(pointSize));
        material.set(ColorAttribute.createDiffuse(shadowColor));
        diceShadowsRenderable.material = material;

        // No shadow points until drawDices writes some.
        diceShadowsRenderable.meshPart.size = 0;
    }

    /**
     * Orientation change: the piece layer and background both get the flag, then background cells
     * are rebuilt so they match.
     */
    public void setInvertedPosition(boolean whiteUp) {
        isWhiteUp = whiteUp;
        getFishkas().isInverted(whiteUp);
        getBackground().setInverted(whiteUp);
        getBackground().updateCells();
    }

    /**
     * Rebuilds the size-dependent state: a new batch, a new background for the current Gdx size
     * with the saved orientation reapplied, and a new texture (the old one disposed first). The
     * shadow material is recomputed from the current DescUtils.widthFishka.
     */
    public void resize(int width, int height) {
        Timber.d("resize : "+width+","+height);
        batch.dispose();
        batch = new SpriteBatch();
        backgroundTexture.dispose();
        background = BackgroundManager.get().getBackgroundForGame(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        background.prepareSpadesForGL();
        background.setInverted(isWhiteUp);

        Bitmap bmp = background.getBackgroundBitmap();
        backgroundTexture = new AndroidTexture(Pixmap.Format.RGB565, bmp, false);
        float pointSize = DescUtils.widthFishka * 0.3f;
        Material material = new Material();
        material.set(PointSizeAttribute.createPointSize(pointSize + DescUtils.widthFishka));
        material.set(FloatAttribute.createAlphaTest(pointSize));
        material.set(ColorAttribute.createDiffuse(shadowColor));
        diceShadowsRenderable.material = material;

        diceShadowsRenderable.meshPart.size = 0;

        // World size equals screen size and apply(true) centres the camera, so world units are
        // pixels and the DescUtils coordinates used elsewhere map straight to the screen.
        getViewport().setScreenSize(width, height);
        getViewport().setWorldSize(width, height);
        getViewport().apply(true);
        // Pieces are set up again and their drawn and available positions recomputed for the new
        // size; each die resets its camera.
        getFishkas().setup();
        getFishkas().updateFishkaCoords();
        getFishkas().updateAvailableCoords();

        dice1.setupCamera();
        dice2.setupCamera();


        if (gameOverLayer != null && gameOverLayer.isVisible()) {
            gameOverLayer.resize();
        }
    }


    /**
     * Replaces any visible game-over layer with a new one. GameViewAdapter.onStartAnimation is
     * called here, and only the restart path calls onEndAnimation. The restart button is wired
     * only when canRestart is true.
     */
    public void showGameOver(final boolean isWin, final String topMessage,final String bottomMessage,final String progressMessage, boolean canRestart, final GameController.GameOverListener listener) {
        Timber.d("showGameOver");
        if (gameOverLayer != null && gameOverLayer.isVisible()) {
            gameOverLayer.dispose();
            getRoot().removeActor(gameOverLayer);
        }
        GameViewAdapter.onStartAnimation();

        // The second small font is generated on first use at height/20 and kept until dispose.
        if (bitmapFontSmall2 == null) {
            bitmapFontSmall2 = getBitmapFont(DescUtils.height / 20, Gdx.files.internal(FONT_PATH), "small");
        }

        gameOverLayer = new GameOverLayer(context.getResources(), isWin, bitmapFont, bitmapFontSmall2, canRestart);
        // Inserted below the label layer, so labels and achievements stay visible above the
        // game-over panel.
        getRoot().addActorBefore(labelLayer, gameOverLayer);

        gameOverLayer.setTopMessage(topMessage);
        gameOverLayer.setBottomMessage(bottomMessage);
        gameOverLayer.setProgressMessage(progressMessage);

        if (canRestart) {
            gameOverLayer.setRestartListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameOverLayer.setVisible(false);
                    getRoot().removeActor(gameOverLayer);
                    gameOverLayer.dispose();
                    gameOverLayer = null;
                    GameViewAdapter.onEndAnimation(false);
                    // Pending achievement actions and children are cleared before the controller
                    // restarts, so old popups do not carry into the new game.
                    achieveLayer.getActions().clear();
                    achieveLayer.clear();

                    listener.onRestart();
                }
            });
        }
        gameOverLayer.setHomeListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameOverLayer.setVisible(false);
                getRoot().removeActor(gameOverLayer);
                gameOverLayer.dispose();
                gameOverLayer = null;
                listener.onMainMenu();

            }
        });
    }

    /**
     * Does nothing when no game-over layer exists or it is already hidden.
     */
    public void hideGameOver() {
        if (gameOverLayer != null && gameOverLayer.isVisible()) {
            gameOverLayer.setVisible(false);
            getRoot().removeActor(gameOverLayer);
            gameOverLayer.dispose();
            gameOverLayer = null;
        }
    }

    /**
     * Cached-font lookup: the file name joins the handle's base name, the type, the language
     * string and a trailing "2", under local storage "/fnt/". If both .fnt and .png exist, they
     * are loaded. Otherwise the font is generated from FONT_PATH with the fixed glyph set, saved
     * for next time, and the generator disposed.
     */
    private BitmapFont getBitmapFont(int size, FileHandle fileHandle, String type) {
        String name = fileHandle.nameWithoutExtension()+"_"+type+abcLang+"2";
        String pathnt = Gdx.files.getLocalStoragePath()+ "/fnt/";
        FileHandle fntHandle = new FileHandle(pathnt  + name + ".fnt");
        FileHandle texHandle = new FileHandle(pathnt  + name + ".png");

        if (fntHandle.exists() && texHandle.exists()) {
            return new BitmapFont(fntHandle, texHandle, false);
        } else {
            FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_PATH));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.characters = chars;

            parameter.size = size;
            parameter.color = new Color(1, 0.753f, 0, 1);
            // Integer division: a size of 67 (height 1080 / 16) gives a border of 6 pixels.
            parameter.borderWidth = size / 10;
            parameter.borderColor = new Color(0x572A1DFF);
            // 1024×512 RGBA8888 pages with 1 pixel padding, packed with the skyline strategy.
            parameter.packer = new PixmapPacker( fontMapWidth, fontMapHeight , Pixmap.Format.RGBA8888, 1,false,
                    new PixmapPacker.SkylineStrategy());

            BitmapFont font = fontGenerator.generateFont(parameter);
            saveBitmap(font, parameter, fntHandle, texHandle);

            fontGenerator.dispose();
            return font;
        }
    }

    /**
     * Writes the font metrics into a .fnt descriptor that names the png, then writes the packer
     * pages into the same folder under the png's base name. It must run while the packer still
     * holds the generated pages.
     */
    private void saveBitmap(BitmapFont font, FreeTypeFontGenerator.FreeTypeFontParameter parameter, FileHandle fnt, FileHandle png) {
        FileHandle dir = fnt.parent();

        BitmapFontWriter.FontInfo info = new BitmapFontWriter.FontInfo();
        info.size = parameter.size;
        info.face = "olympia_deco";
        info.capHeight = font.getCapHeight();
        info.spaceXAdvance = font.getSpaceXadvance();
        info.xHeight = font.getXHeight();
        info.ascent = font.getAscent();
        info.descent = font.getDescent();
        info.lineHeight = font.getLineHeight();
        info.down = font.getData().down;
        info.hasOverrideMetrics = true;
        BitmapFontWriter.writeFont(font.getData(), new String[]{png.name()}, fnt, info, fontMapWidth, fontMapHeight);
        BitmapFontWriter.writePixmaps(parameter.packer.getPages(), dir, png.nameWithoutExtension());
    }


    public void clearDices() {
        dice1.setStateNoVisible();
        dice2.setStateNoVisible();
    }


    /**
     * Each die gets the shared texture, an opaque black colour and a size of width/20.
     */
    private Dice setupDice(Texture texture) {
        Dice dice = new Dice();
        dice.setTexture(texture);
        dice.setColor(0xff000000);
        dice.setSize(DescUtils.width / 20);
        return dice;
    }

    /**
     * Single die in the centre of its half: left at width/4, right at 3·width/4, both at height/2;
     * for width 1920 that is x 480 or 1440.
     */
    public void setDice(boolean isLeftDice, int value) {
        Dice dice;
        int x;
        if (isLeftDice) {
            dice = dice1;
            x = DescUtils.width / 4;
        } else {
            dice = dice2;
            x = DescUtils.width * 3 / 4;
        }
        dice.setStaticState(value, x, DescUtils.height / 2);
    }

    /**
     * Both dice rest in one half: x = width/6 and 2·width/6 for the bottom player, shifted by
     * width/2 otherwise; for width 1920 that is 320/640 or 1280/1600.
     */
    public void setDices(boolean bottom, int value1, int value2) {
        float x1 = DescUtils.width / 6;
        float x2 = (2 * DescUtils.width) / 6;
        if (!bottom) {
            x1 += DescUtils.width / 2;
            x2 += DescUtils.width / 2;
        }
        dice1.setStaticState(value1, x1, DescUtils.height / 2);
        dice2.setStaticState(value2, x2, DescUtils.height / 2);
    }

    /**
     * Returns the board to a neutral state (dice hidden, no available cells, drag and selection
     * cleared, triangle highlights removed) and ends the animation with onEndAnimation(true).
     */
    public void reset() {
        clearDices();
        fishkas.setAvailableCells(Collections.emptyList());
        fishkas.removeDragging();
        fishkas.removeSelected();
        background.clearTriangles();
        GameViewAdapter.onEndAnimation(true);
    }

	/**
	 * Opening throw of one die: zero and values above 6 are rejected. The bottom side rolls dice1
	 * from the left edge to width/4; the other rolls dice2 from the right edge to 3·width/4.
	 * rotateVertical picks a start y of half a die or height minus half a die.
	 */
	public void throwDice(int value, boolean rotateVertical, boolean bottom, Dice.OnDiceRollOverListener listener) {
        Log.d(TAG, "throwDice "+ value);
        if (value == 0 || value > 6) {
            throw new IllegalArgumentException("Dice == "+value+", but maust be [1,6]");
        }
        int x1;
        int x2;
        Dice dice;
        if (bottom) {
            dice = dice1;
            x1 = dice1.getSize()/2;
            x2 = DescUtils.width / 4;
        } else {
            dice = dice2;
            x1 = DescUtils.width - dice2.getSize()/2;
            x2 = (int) (3*DescUtils.width / 4f);
        }

        int y1,y2;
        if (rotateVertical) {
            y1 = dice.getSize()/2;
        } else {
            y1 = DescUtils.height - dice.getSize()/2;
        }
        y2 = DescUtils.height / 2;

        GameViewAdapter.onStartAnimation();

        dice.startThrowAnimation(x1, y1, x2 , y2, value);

        // Wrapped so GameViewAdapter.onEndAnimation runs once the roll settles, matching the
        // onStartAnimation above.
        dice.setListener(new ProxyDiceListener(listener));
        SoundManager.playDices();
	}

	/**
	 * Throws both dice from corners on one side, landing them at height/2 in that player's half
	 * with random spread. Only dice1 reports completion, so the listener and onEndAnimation fire
	 * once per throw.
	 */
	public void throwDices(int value1, int value2, boolean rotateVertical, boolean bottom, Dice.OnDiceRollOverListener listener) {
        int x1;
        int y1;
        int x2;
        int y2;
        if (bottom) {
            x1 = dice1.getSize()/2;
            y1 = dice1.getSize();
            x2 = dice2.getSize();
            y2 = dice2.getSize()/2;
        } else {
            x1 = DescUtils.width - dice1.getSize();
            y1 = dice1.getSize()/2;
            x2 = DescUtils.width - dice2.getSize()/2;
            y2 = dice2.getSize();
        }
        if (!rotateVertical) {
            y1 = DescUtils.height - y1;
            y2 = DescUtils.height - y2;
        }

        // Landing x: offset1 is width/6 plus a random shift in [-tenP/2, tenP/2), but at least
        // 3·height/11. offset2 is width/3 plus its own shift, but at least offset1 + height/6. For
        // 1920×1080: tenP 240, offset1 ≥ 294, offset2 ≥ offset1 + 180.
        int tenP = DescUtils.width / 8;
        int maxOffset = DescUtils.height * 3/11;
        int offset1 = Math.max(DescUtils.width / 6 + random.nextInt(tenP) - tenP / 2, maxOffset);
        int toY1 = DescUtils.height / 2;
        int offset2 = Math.max(DescUtils.width / 3 + random.nextInt(tenP) - tenP / 2, offset1 + DescUtils.height/6);
        int toY2 = DescUtils.height / 2;

        if (!bottom) {
            offset1 += DescUtils.width / 2;
            offset2 += DescUtils.width / 2;
        }
        GameViewAdapter.onStartAnimation();

        dice1.setListener(new ProxyDiceListener(listener));
        dice1.startThrowAnimation(x1, y1, offset1, toY1, value1);

        // Cleared so a listener left from an earlier throw does not fire a second callback.
        dice2.setListener(null);
        dice2.startThrowAnimation(x2, y2, offset2, toY2, value2);

        diceValues[0] = value1;
        diceValues[1] = value2;
        // A double fills all four slots so drawDices shows four dice. Otherwise only the first two
        // slots are written here.
        if (value1 == value2) {
            diceValues[2] = value1;
            diceValues[3] = value1;
        }
        SoundManager.playDices();
	}

    /**
     * Copies the caller's values into the four-slot array; an array longer than four makes
     * System.arraycopy throw.
     */
    public void setDiceValues(int[] diceValues) {
        Log.d(TAG, "setDiceValues "+ Arrays.toString(diceValues));
        System.arraycopy(diceValues, 0, this.diceValues, 0, diceValues.length);
    }

    /**
     * Puts the chosen die at the same start point throwDice uses and switches it to its pre-throw
     * state.
     */
    public void letDiceRotate(boolean bottom, boolean rotateVertical) {
        int x1;
        int y1;
        Dice dice;
        if (bottom) {
            dice = dice1;
            x1 = dice1.getSize()/2;
        } else {
            dice = dice2;
            x1 = DescUtils.width - dice2.getSize()/2;
        }
        if (rotateVertical) {
            y1 = dice.getSize()/2;
        } else {
            y1 = DescUtils.height - dice.getSize()/2;
        }

        dice.setPosition(x1, y1);
        dice.setBeforeThrowState();
    }


    /**
     * Shows the dice button centred at (width/4 or 3·width/4, height/2), with isTop picking the
     * left position. Any visible die whose centre lies inside the button is moved beside it, dice1
     * to the left and dice2 to the right.
     */
    public void setActiveButton(boolean rotate, boolean isTop) {
        button.setVisible(true);
        float x;
        if (isTop) {
            x = DescUtils.width / 4;
        } else {
            x = DescUtils.width * 3 / 4;
        }
        button.setTransform(true); // enables rotation of the button
        // Rotation pivots on the button's origin at its lower-left corner, so a 180° turn needs
        // the position shifted by half a size in the other direction to stay centred.
        if (rotate) {
            button.setPosition(x+button.getWidth()/2, DescUtils.height/2 + button.getHeight()/2);
            button.setRotation(180);
        } else {
            button.setPosition(x - button.getWidth()/2, DescUtils.height/2 - button.getHeight()/2);
            button.setRotation(0);
        }

        RectF buttonRect = new RectF(x - button.getWidth() / 2, DescUtils.height / 2 - button.getHeight() / 2,
                button.getWidth() / 2 + x, DescUtils.height / 2 + button.getHeight() / 2);

        if (dice1.isVisible() && buttonRect.contains(dice1.getX(), dice1.getY())) {
            dice1.setPosition(x - button.getWidth() / 2 - dice1.getSize() / 2, DescUtils.height / 2);
        }

        if (dice2.isVisible() && buttonRect.contains(dice2.getX(), dice2.getY())) {
            dice2.setPosition(x + button.getWidth() / 2 + dice2.getSize() / 2, DescUtils.height / 2);
        }

        // Needed because changing the button does not start an action that would request a frame.
        Gdx.graphics.requestRendering();

    }


    /**
     * Adds one shadow point when the die reports shadow coordinates for the given value; x is
     * shifted by offset, and meshPart.size counts the points written so far.
     */
    private void addDiceShadow(Dice dice, int offset, int value) {
        if (dice.getShadowCoordinates(coordsBuffer, value)) {
            int size = diceShadowsRenderable.meshPart.size;
            diceShadowsCoords[size * POSITION_COMPONENTS] = coordsBuffer[0] + offset;
            diceShadowsCoords[size * POSITION_COMPONENTS + 1] = coordsBuffer[1];
            diceShadowsRenderable.meshPart.size++;
        }
    }

    /**
     * Grouped display is used only when both dice are static and on the same side of the vertical
     * centre; otherwise each die draws itself and its shadow from its own value.
     */
    private void drawDices() {
        if (dice1.isStaticState() && dice2.isStaticState()
                && ((dice1.getX() < DescUtils.width / 2 && dice2.getX() < DescUtils.width / 2)
                || (dice1.getX() > DescUtils.width / 2 && dice2.getX() > DescUtils.width / 2))) {

            int value1 = dice1.getValue();
            int value2 = dice2.getValue();
            // Doubles: each die is drawn twice, dice1 at x − padding and x, dice2 at x and x +
            // padding, with positions restored afterwards. For height 1080, padding is 120 pixels.
            if (value1 == value2) {
                int padding = DescUtils.height/9;
                diceShadowsRenderable.meshPart.size = 0;
                addDiceShadow(dice1, -padding, diceValues[0]);
                addDiceShadow(dice1, 0, diceValues[1]);
                addDiceShadow(dice2, 0, diceValues[2]);
                addDiceShadow(dice2, padding, diceValues[3]);
                // Vertices are uploaded and shadows drawn only when at least one point was added,
                // before the dice so the dice cover them.
                if (diceShadowsRenderable.meshPart.size > 0) {
                    diceShadowsRenderable.meshPart.mesh.updateVertices(0, diceShadowsCoords);
                    fishkas.drawShadows(diceShadowsRenderable);
                }

                float x = dice1.getX();
                dice1.setPosition(x - padding, dice1.getY());
                dice1.onDrawWithAlpha((diceValues[0] > 0) ? 1 : 0.5f);

                dice1.setPosition(x, dice1.getY());
                dice1.onDrawWithAlpha((diceValues[1] > 0) ? 1 : 0.5f);

                dice2.onDrawWithAlpha((diceValues[2] > 0) ? 1 : 0.5f);

                x = dice2.getX();
                dice2.setPosition(x + padding, dice2.getY());
                dice2.onDrawWithAlpha((diceValues[3] > 0) ? 1 : 0.5f);

                dice2.setPosition(x, dice2.getY());
            } else {
                diceShadowsRenderable.meshPart.size = 0;
                addDiceShadow(dice1, 0, diceValues[0]);
                addDiceShadow(dice2, 0, diceValues[1]);
                if (diceShadowsRenderable.meshPart.size > 0) {
                    diceShadowsRenderable.meshPart.mesh.updateVertices(0, diceShadowsCoords);
                    fishkas.drawShadows(diceShadowsRenderable);
                }

                dice1.onDrawWithAlpha((diceValues[0] > 0) ? 1 : 0.5f);
                dice2.onDrawWithAlpha((diceValues[1] > 0) ? 1 : 0.5f);
            }

        } else {
            diceShadowsRenderable.meshPart.size = 0;
            addDiceShadow(dice1, 0, dice1.getValue());
            addDiceShadow(dice2, 0, dice2.getValue());
            if (diceShadowsRenderable.meshPart.size > 0) {
                diceShadowsRenderable.meshPart.mesh.updateVertices(0, diceShadowsCoords);
                fishkas.drawShadows(diceShadowsRenderable);
            }
            dice1.onDraw();
            dice2.onDraw();
        }
    }

    public void showFlashCenterMessage(String message) {
        labelLayer.showFlashMessage(message);
    }

    public void hideButton() {
        button.setVisible(false);
    }


    public void setButtonListener(ClickListener clickListener) {
        button.addListener(clickListener);
    }

    /**
     * Frame order: background, pieces, bear-off arrow, triangle highlights, dice, then the stage's
     * actors, so buttons, labels and layers are drawn on top.
     */
    @Override
    public void draw(){
        batch.begin();
        int height = Gdx.graphics.getHeight();
        int width = Gdx.graphics.getWidth();
        // The left half draws the texture's left half at native size; the right half draws the
        // same region flipped vertically, so the board's two halves mirror each other.
        batch.draw(backgroundTexture, 0, 0,0,0, width / 2, height);
        batch.draw(backgroundTexture, width / 2, 0, width / 2, height,0, 0,  width / 2,  height, false, true);
        batch.end();

        fishkas.drawGamePieces();
        fishkas.drawThrowOutArrow(batch);

        background.drawTriangles(batch);

        drawDices();

        batch.begin();
        super.draw();
        batch.end();
    }


    public FishkasLayer getFishkas() {
        return fishkas;
    }

    public DescBackground getBackground() {
        return background;
    }

    /**
     * Forwards the roll-over value when a listener is present, and always ends the animation, even
     * with a null listener.
     */
    public static class ProxyDiceListener implements Dice.OnDiceRollOverListener {
        Dice.OnDiceRollOverListener listener;

        public ProxyDiceListener(Dice.OnDiceRollOverListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDiceRollOver(int value) {
            Log.d(TAG, "onDiceRollOver proxy, listener:"+listener);
            if (listener != null) {
                listener.onDiceRollOver(value);
            }
            GameViewAdapter.onEndAnimation(false);
        }
    }

    public void setStaticMessage(String message) {
        labelLayer.setStaticMessage(message);
    }

    /**
     * Null or empty lists are ignored; otherwise the popups use the large font and play the
     * achievement sound.
     */
    public void showIngameAchievements(List<Achievement> achievements) {
        if (achievements != null && !achievements.isEmpty()) {
            achieveLayer.showIngameAchievements(bitmapFont, achievements);
            SoundManager.playAchieve();
        }
    }

    /**
     * The first small font is generated on first use at height/20; unlike in-game achievements, no
     * sound is played.
     */
    public void showEndgameAchievements(List<Achievement> achievements) {
        if (achievements != null && !achievements.isEmpty()) {
            if (bitmapFontSmall == null) {
                bitmapFontSmall = getBitmapFont(DescUtils.height / 20, Gdx.files.internal(FONT_PATH), "small");
            }

            achieveLayer.showEndGameAchievements(bitmapFontSmall, achievements);
        }
    }

    private boolean isHint;
    public void setHint(boolean isHint) {
        this.isHint = isHint;
    }

    /**
     * Releases the fonts, the layers, the batch and the background texture after the stage's own
     * cleanup. The small fonts and any game-over layer are released only if they were created.
     */
    @Override
    public void dispose() {
        super.dispose();
        Timber.d("GameStage dispose");
        if (bitmapFontSmall != null) {
            bitmapFontSmall.dispose();
        }
        if (bitmapFontSmall2 != null) {
            bitmapFontSmall2.dispose();
        }
        bitmapFont.dispose();
        fishkas.dispose();
        batch.dispose();
        backgroundTexture.dispose();
        context = null;
        if (gameOverLayer != null) {
            gameOverLayer.dispose();
        }
        achieveLayer.dispose();
    }
}
