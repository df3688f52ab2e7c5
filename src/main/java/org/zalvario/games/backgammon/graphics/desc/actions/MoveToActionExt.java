/*
 * Moves an actor to a point as libGDX's MoveToAction does and, when the move ends, hands a stored
 * list of moves to a listener.
 */
package org.zalvario.games.backgammon.graphics.desc.actions;

import android.util.Log;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import java.util.List;

public class MoveToActionExt extends MoveToAction {
    private CompleteListener listener;
    private List<Integer> moves;

    @Override
    protected void end() {
         // With no listener set, finishing the move has no callback.
         if (listener!=null) listener.onComplete(moves);
    }

    public void setListener(CompleteListener listener, List<Integer> moves) {
        this.listener = listener;
        this.moves = moves;
    }

    public static MoveToActionExt getAction(float x, float y) {
        MoveToActionExt action = Actions.action(MoveToActionExt.class);
        // Alignment 1 is Align.center, so (x, y) is where the actor's centre lands.
        action.setAlignment(1);
        action.setPosition(x, y);
        return action;
    }

    @Override
    public void reset() {
        // Clearing the listener and list before the pooled instance is reused stops a later move
        // from reporting to an old listener.
        Log.d("APAI","reset call!");
        listener = null;
        moves = null;
        super.reset();
    }
}
