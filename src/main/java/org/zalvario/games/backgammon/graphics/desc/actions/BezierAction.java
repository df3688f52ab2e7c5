package org.zalvario.games.backgammon.graphics.desc.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

import java.util.List;

/**
 * Action to move {@link Actor} along a cubic Bezier curve.
 * Giving 4 points in parameters it changes actor position according to this points
 * Must be applied to Actor using {@link Actor#addAction(Action)}, for example:
 * <p></p>
 * <pre>
 * actor.addAction(BezierAction.getAction(p0, p1, p2, p3));
 * </pre>
 */
public class BezierAction extends TemporalAction {
    private static final String TAG = "BezierAction";
    private Vector2 start;
    private Vector2 control1;
    private Vector2 control2;
    private Vector2 end;
    CompleteListener listener;
    List<Integer> list;
    private float t;
    private float x, y;

    public BezierAction() {
        super();
    }

    public BezierAction(Vector2 start, Vector2 control1, Vector2 control2, Vector2 end) {
        super();
        // The four vectors are kept by reference, so changing one later reshapes the curve of a
        // running action.
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    @Override
    public boolean act(float delta) {
        return super.act(delta);
    }

    @Override
    protected void update(float percent) {
        t = percent * 1.0f;
        // Cubic Bernstein form: weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3 always sum to 1. At
        // t = 0.5 they are 0.125, 0.375, 0.375 and 0.125; t = 0 gives start and t = 1 gives end.
        x = (1 - t) * (1 - t) * (1 - t) * start.x + 3 * t * (1 - t) * (1 - t) * control1.x
                + 3 * t * t * (1 - t) * control2.x + t * t * t * end.x;
        y = (1 - t) * (1 - t) * (1 - t) * start.y + 3 * t * (1 - t) * (1 - t) * control1.y
                + 3 * t * t * (1 - t) * control2.y + t * t * t * end.y;
        // Curve points place the actor's center, not its lower-left corner.
        target.setPosition(x, y, Align.center);
    }

    @Override
    protected void end() {
        if (listener != null) listener.onComplete(list);
    }

    public void setListener(CompleteListener listener, List<Integer> list) {
        this.listener = listener;
        this.list = list;
    }

    public void setP0(Vector2 start) {
        this.start = start;
    }

    public void setP1(Vector2 control1) {
        this.control1 = control1;
    }

    public void setP2(Vector2 control2) {
        this.control2 = control2;
    }

    public void setP3(Vector2 end) {
        this.end = end;
    }

    /**
     * Allocate and rearrange parameters for an action
     *
     * @param start    - first anchor point
     * @param control1 - first control point
     * @param control2 - second control point
     * @param end      - second anchor point
     * @return action instance
     */

    public static BezierAction getAction(Vector2 start, Vector2 control1, Vector2 control2, Vector2 end) {
        // Taken from the pool, so all four points are set here: reset() does not clear them.
        BezierAction action = Actions.action(BezierAction.class);
        action.start = start;
        action.control1 = control1;
        action.control2 = control2;
        action.end = end;
        return action;
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so a reused instance never calls the previous owner's listener.
        listener = null;
        list = null;
    }

}
