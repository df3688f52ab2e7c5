/*
 * A scene2d actor that draws one texture stretched to its current position and size; setTexture
 * must be called before it is first drawn.
 */
package org.zalvario.games.backgammon.graphics.desc;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MovingFishkaActor extends Actor {
    Texture texture;

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
    }


}
