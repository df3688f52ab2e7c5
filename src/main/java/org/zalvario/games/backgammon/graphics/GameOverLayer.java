/*
 * Builds the end-of-game overlay: a dimmed screen, a rotating glow behind a win or lose crown,
 * optional ribbon and progress texts, and home and restart buttons whose actions the caller wires
 * in. On a win it also runs two particle systems that share one small shader and draw outside the
 * sprite batch. draw switches between ShapeRenderer, the batch and raw GL in a fixed order, then
 * draws child actors last so buttons and ribbons sit on top. Each nine-patch texture it creates is
 * kept in a list so dispose can release it.
 */
package org.zalvario.games.backgammon.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

/**
 * Win or Lose message
 */
public class GameOverLayer extends Group implements Disposable {

    /**
     * Positions arrive already in clip space with w fixed at 1, so the x and y from
     * FlashParticleSystem are measured from the screen center. Each point's pixel size comes from
     * a_size.
     */
    private static final String VERTEX_SHADER = " attribute vec3 a_position;\n" +
            " attribute float a_size;\n" +
            " void main()\n" +
            " {\n" +
            "    gl_Position.xyz = a_position.xyz;\n" +
            "    gl_Position.w = 1.0;\n" +
            "    gl_PointSize = a_size;\n" +
            " }";

    /**
     * Samples the texture across each point sprite through gl_PointCoord.
     */
    private static final String FRAGMENT_SHADER = " precision mediump float;\n" +
            " uniform sampler2D u_texture;\n" +
            " void main()\n" +
            " {\n" +
            "  vec4 texColor;\n" +
            "  texColor = texture2D( u_texture, gl_PointCoord );\n" +
            "  gl_FragColor = texColor;\n" +
            " }";

    /**
     * The constructor replaces this with a dimension, which becomes all four nine-patch margins of
     * the buttons.
     */
    private int buttonPadding = 30;
    private BitmapFont bitmapFont;
    private BitmapFont smallBitmapFont;
    private TextureRegion glowTexture;
    private TextureRegion crownTexture;
    private float glowWidth;
    private float glowHeight;
    private float glowRotateAngle;
    private Resources resources;
    private boolean isWin;
    private TextureAtlas atlas;
    private float centerY;
    private float crownWidth;
    private float crownHeight;
    private ShaderProgram particleShader;
    private Texture glowPointTexture;
    private Texture glowStarTexture;
    private FlashParticleSystem pointsParticleSystem;
    private FlashParticleSystem starPaticleSystem;
    private float woodBackgroundWidth;
    private float woodBackgroundHeight;
    private Button restartButton;
    private Button homeButton;
    private GlyphLayout glyphLayoutProgress = new GlyphLayout();
    private String progressMessage;
    private float progressY;
    private ShapeRenderer shapeRenderer;
    /**
     * Textures built for nine-patches; dispose releases each one.
     */
    private final Array<Texture> patchTextures = new Array<>();

    public static final float[] COUNTS = {0.2857143f, 0.52380955f, 0.71428573f,
            0.85714287f, 0.95238096f, 1.0f};

    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    public GameOverLayer(Resources resources, boolean isWin,
                         BitmapFont font, BitmapFont smallFont,
                         boolean isHistory) {
        this.bitmapFont = font;
        this.smallBitmapFont = smallFont;

        this.resources = resources;
        this.isWin = isWin;

        atlas = new TextureAtlas(Gdx.files.internal("images/gameover/gameoverAtlas.atlas"));

        glowWidth = resources.getDimension(R.dimen.game_over_glow_width);
        glowHeight = resources.getDimension(R.dimen.game_over_glow_height);

        woodBackgroundWidth = resources.getDimension(R.dimen.game_over_wood_width);
        woodBackgroundHeight = resources.getDimension(R.dimen.game_over_wood_height);

        buttonPadding = (int) resources.getDimension(R.dimen.game_over_button_padding);

        glowTexture = atlas.findRegion("globa_glow");

        // Only a win creates the shader and the particle systems; they stay null on a loss, and
        // act checks for null while draw checks isWin.
        if (isWin) {
            crownTexture = atlas.findRegion("game_over_crown_win");
            particleShader = compileShader();
            glowPointTexture = new Texture("images/gameover/glowpoint.png");
            glowStarTexture = new Texture("images/gameover/glowstar.png");

            int starPointSize = (int) resources.getDimension(R.dimen.game_over_glow_star_size);
            // Stars grow for 400 ms and hold for 800 more, 1200 ms in all; the plain points below
            // grow for 300 ms and hold for 500, 800 ms in all.
            starPaticleSystem = new FlashParticleSystem(glowStarTexture, starPointSize, 800, 400);

            int pointSize = (int) resources.getDimension(R.dimen.game_over_glow_point_size);
            pointsParticleSystem = new FlashParticleSystem(glowPointTexture, pointSize, 500, 300);

            int pixelsMax = (int) resources.getDimension(R.dimen.game_over_glow_points_height);
            int pixelsMin = (int) resources.getDimension(R.dimen.game_over_glow_points_min_height);

            starPaticleSystem.setMaximumPixels(pixelsMax);
            starPaticleSystem.setMinimumPixels(pixelsMin);
            // setMaxCount must come before setShaderProgram, which sizes each particle buffer from
            // it.
            starPaticleSystem.setMaxCount(30);

            pointsParticleSystem.setMaximumPixels(pixelsMax);
            pointsParticleSystem.setMinimumPixels(pixelsMin);
            pointsParticleSystem.setMaxCount(50);

            starPaticleSystem.setShaderProgram(particleShader);
            pointsParticleSystem.setShaderProgram(particleShader);
        } else {
            crownTexture = atlas.findRegion("game_over_crown_lose");
        }

        crownWidth = resources.getDimension(R.dimen.game_over_crown_width);
        // Keeps the crown's aspect ratio: a 200 by 100 region drawn 150 wide gets height 75.
        crownHeight = crownWidth * crownTexture.getRegionHeight() / crownTexture.getRegionWidth();

        // Bottom edge of a wood-sized box centered vertically on the screen.
        float y = Gdx.graphics.getHeight() / 2f - woodBackgroundHeight / 2;

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // override in screen
            }
        };

        homeButton = getTextButton(resources.getString(R.string.game_over_main_close),
                clickListener);
        addActor(homeButton);

        // Centers the buttons in the strip below that box. Example: screen 1000 and wood 600 give
        // y 200, so an 80-high button gets buttonY 60, centered at 100.
        float buttonY = y / 2 - homeButton.getHeight() / 2;

        // With isHistory, two buttons sit on either side of the center, each DescUtils.widthFishka
        // away from it; otherwise the home button is centered alone.
        if (isHistory) {
            clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // override in screen
                }
            };

            restartButton = getTextButton(resources.getString(R.string.game_over_main_new_game),
                    clickListener);
            restartButton.setPosition(DescUtils.width / 2 + DescUtils.widthFishka, buttonY);
            addActor(restartButton);
            homeButton.setPosition(DescUtils.width / 2f - DescUtils.widthFishka - homeButton.getWidth(), buttonY);
        } else {
            homeButton.setPosition(DescUtils.width / 2f - homeButton.getWidth() / 2, buttonY);
        }

        // Center of the glow and crown, a twentieth of the height above the middle: 550 for a
        // height of 1000.
        centerY = DescUtils.height/2+DescUtils.height/20;
        progressY = y;

        shapeRenderer = new ShapeRenderer();
    }

    /**
     * restartButton exists only when the layer was built with isHistory, so call this only then.
     */
    public void setRestartListener(ClickListener restartListener) {
        restartButton.addListener(restartListener);
    }

    public void setHomeListener(ClickListener homeListener) {
        homeButton.addListener(homeListener);
    }

    private Table getRibbon(String text, boolean top) {
        // Both ribbon images are decoded again on every call, and the resulting texture is tracked
        // for dispose.
        int resourceId = top ? R.drawable.go_ribbon_lose2 : R.drawable.go_ribbon_lose;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        // The left and right thirds of the bitmap stay fixed while the middle third stretches; top
        // and bottom margins are 0, so the whole height scales.
        int pad = bitmap.getWidth() / 3;
        NinePatch patch = new NinePatch(
                new AndroidTexture(
                        Pixmap.Format.RGBA8888, bitmap, true), pad, pad, 0, 0);
        patchTextures.add(patch.getTexture());
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(
                new NinePatchDrawable(patch), null, null);
        FontButton fontButton = new FontButton(buttonStyle, smallBitmapFont, text);
        fontButton.setPressedOffsetY(0);

        // The uneven paddings shift the text: on the top ribbon it sits 0.1 of the ribbon height
        // above center, on the bottom ribbon 0.1 below.
        if(top){
            fontButton.setBottomPadding(0.35f);
            fontButton.setTopPadding(0.15f);
        }else{
            fontButton.setBottomPadding(0.15f);
            fontButton.setTopPadding(0.35f);
        }
        fontButton.setHorizontalPadding((int) (bitmap.getWidth()*0.2f));
        // Needed because the FontButton constructor sized itself with the default paddings before
        // they were changed here.
        fontButton.calcSize();

        return fontButton;
    }

    private Button getTextButton(String text,
                                 ClickListener clickListener) {

        Bitmap bitmapUp = BitmapFactory.decodeResource(resources, R.drawable.go_button_up);
        Bitmap bitmapDown = BitmapFactory.decodeResource(resources, R.drawable.go_button_down);
        // Both patches keep buttonPadding pixels fixed on every side and stretch only the middle.
        NinePatch patchDown = new NinePatch(
                new AndroidTexture(
                        Pixmap.Format.RGBA8888, bitmapDown, true),
                buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        NinePatch patchUp = new NinePatch(
                new AndroidTexture(
                        Pixmap.Format.RGBA8888, bitmapUp, true),
                buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        patchTextures.add(patchDown.getTexture());
        patchTextures.add(patchUp.getTexture());
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(
                new NinePatchDrawable(patchUp), new NinePatchDrawable(patchDown), null);
        // The placeholder listener only runs ClickListener's default handling; actions come from
        // listeners added later through the two setters.
        Button button = new FontButton(buttonStyle, smallBitmapFont, text);
        button.addListener(clickListener);

        return button;
    }

    private ShaderProgram compileShader() {
        ShaderProgram shaderProgram = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // A compile failure throws with the shader log instead of returning a program that cannot
        // draw.
        if (!shaderProgram.isCompiled()) {
            throw new GdxRuntimeException(shaderProgram.getLog());
        }
        return shaderProgram;
    }

    public void setTopMessage(String message){
        // Null becomes an empty ribbon. Each call decodes a new bitmap and adds another ribbon
        // actor, so calling twice stacks two ribbons.
        if(message==null){
            message = "";
        }

        Table ribbon = getRibbon(message, true);
        // Aligns the ribbon's top edge with the top of the wood-sized area around centerY.
        ribbon.setPosition(
                Gdx.graphics.getWidth() / 2f - ribbon.getWidth() / 2,
                centerY + woodBackgroundHeight/2 - ribbon.getHeight());
        addActor(ribbon);
    }

    public void setBottomMessage(String message) {
        if(message==null){
            message = "";
        }

        Table ribbon = getRibbon(message, false);
        // Aligns the ribbon's bottom edge with the bottom of that area.
        ribbon.setPosition(
                Gdx.graphics.getWidth() / 2f - ribbon.getWidth() / 2,
                centerY - (woodBackgroundHeight/2));
        addActor(ribbon);
    }

    public void setProgressMessage(String progress){
        progressMessage = progress;
        // Measured once here so that draw can center the text by its width every frame.
        glyphLayoutProgress.setText(smallBitmapFont, progress);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The particle systems exist only after a win. The glow angle below falls by 5 degrees per
        // second of delta.
        if (pointsParticleSystem != null) {
            pointsParticleSystem.act(delta);
        }

        if (starPaticleSystem != null) {
            starPaticleSystem.act(delta);
        }

        // вращение свечения
        glowRotateAngle -= delta * 5;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch must end before ShapeRenderer begins. Blending lets the 0.5-alpha black
        // rectangle darken the scene behind it.
        batch.end();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.5f);
        shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.end();

        batch.begin();

        // Rotates around the glow's own center, because the origin is half its width and height.
        batch.draw(glowTexture, DescUtils.width/2f - glowWidth/2, centerY - glowHeight/2,
                glowWidth/2, glowHeight/2, glowWidth, glowHeight, 1, 1, glowRotateAngle);

        batch.draw(crownTexture,
                DescUtils.width/2f - crownWidth/2,
                centerY - crownHeight/2,
                crownWidth, crownHeight);

        // Skipped for null or empty text. Otherwise drawn centered with wrapping, its top at the
        // bottom edge of the wood-sized area.
        if(!TextUtils.isEmpty(progressMessage)){
            smallBitmapFont.draw(batch, progressMessage,
                    Gdx.graphics.getWidth() / 2f - glyphLayoutProgress.width / 2,
                    centerY - woodBackgroundHeight / 2,
                    glyphLayoutProgress.width, Align.center, true);
        }

        if (isWin) {
            // Particles use raw GL calls under their own shader, so the batch ends first and the
            // shader is begun, as FlashParticleSystem.draw requires.
            batch.end();
            particleShader.begin();
            pointsParticleSystem.draw();
            starPaticleSystem.draw();
            particleShader.end();
            batch.begin();
        }
        // Children, the buttons and ribbons, are drawn last, on top of the crown and particles.
        super.draw(batch, parentAlpha);
    }

    @Override
    public void dispose() {
        Timber.d("GameOverLayer dispose");
        atlas.dispose();
        // The shader and particle textures exist only after a win, hence the null checks.
        if (particleShader != null) {
            particleShader.dispose();
        }
        crownTexture.getTexture().dispose();
        glowTexture.getTexture().dispose();
        if (glowPointTexture != null) {
            glowPointTexture.dispose();
        }
        if (glowStarTexture != null) {
            glowStarTexture.dispose();
        }
        for (Texture texture : patchTextures) {
            texture.dispose();
        }
        shapeRenderer.dispose();
    }

    public void resize() {
    }
}
