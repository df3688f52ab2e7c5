/*
 * Runs one backgammon-style game on a custom Android View: it draws the board, turns touches into
 * picks, drags and tap-moves of checkers, rolls and animates dice, and decides whose turn it is in
 * hot-seat, bot, internet and Bluetooth modes. A roll starts at the dice button and goes through
 * onButtonClick to a per-mode roller that starts a ThrowDices task. When that task ends it calls
 * onDiceAnimEnd, which runs the per-mode onDiceEnd handler; player moves then use up dice through
 * removeDices until checkEndOfMove passes the turn. Bot or remote moves arrive as from/to lists in
 * movingAnimation and play back one at a time, each MoveFishka task calling nextAnimation for the
 * next. Most game state is static and shared with the drawing and board helpers (dices, gameState,
 * avaibleToDrag, the Desc counts, AnimatedFishka), so the constructor and newGame reset it.
 */
package org.zalvario.games.backgammon;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static fields here outlive a single view instance, so anything a new view needs fresh has to be
 * reset by the constructor or newGame.
 */
public class GameView extends View
{

	/**
	 * Each dialog is built on demand and set back to null when dismissed; the null check before
	 * building one stops the same dialog from being shown twice.
	 */
	Dialog gameOverDialog, colorDialog, readyDialog;
	int screenHeight, screenWidth;
	/**
	 * Set after a player move that still leaves a legal move, and cleared when the turn passes or
	 * an undo is used; doUndo acts only while it is true.
	 */
	public boolean canUndo = false;
	Random rand = new Random();
	/**
	 * Queue of from/to cell pairs. In network modes it records the local player's moves so they
	 * can be sent; for bot and received moves it is drained front-first by nextAnimation.
	 */
	Move movingAnimation = null;
	/**
	 * A Handler created in the constructor is bound to the UI thread's looper, so the Timer
	 * callbacks post through it to change views safely.
	 */
	final Handler handler = new Handler();
	/**
	 * While true, the no-argument showGameOverDialg returns without building its dialog.
	 */
	public boolean onPause = false;
	private PlayerMoveFishka plMoveFishka;
	/**
	 * Optional score panel; onDraw refreshes it on every frame and newGame or the color choice
	 * pushes player names into it.
	 */
	public Score score = null;

	/**
	 * Stays -1 until newGame stores one of the GAME_MODE_* values; other code also compares it
	 * with the raw numbers 0 and 1, which equal GAME_MODE_HOTSIT and GAME_MODE_BOT.
	 */
	public static int gameType = -1;

	public static final int GAME_MODE_HOTSIT = 0;
	public static final int GAME_MODE_BOT = 1;
	public static final int GAME_MODE_INTERNET = 2;
	public static final int GAME_MODE_BLUETOOTH = 3;
	/**
	 * ничег не делать не чего не двигать
	 */
	public final static int GAME_STATE_WAIT_FOR_PLAYER = -1;

	/**
	 * кидаем кости для определения того кто первый шашку двигает
	 */
	public final static int GAME_STATE_FIRSTMOVE_DISPUT = 0;

	/**
	 * кидаем кости шашки двигаем
	 */
	public final static int GAME_STATE_MOVING_TO_HOME = 1;

	/**
	 * ник не ничего не делать ждать нажатия кнопки "готов"
	 */
	public final static int GAME_STATE_WAIT_FOR_READY = -2;

	/**
	 * Moves from GAME_STATE_FIRSTMOVE_DISPUT (one die per side decides who starts) to
	 * GAME_STATE_MOVING_TO_HOME once a side wins that roll.
	 */
	public static int gameState = GAME_STATE_WAIT_FOR_PLAYER;
	/**
	 * Gates both touch picking and the drag and hint drawing; it is cleared during any checker
	 * animation and whenever the turn is not the local player's.
	 */
	static boolean avaibleToDrag = false;
	/**
	 * Unused dice of the current turn. Slots 2 and 3 are filled only for doubles, and a slot set
	 * to 0 means that die is spent.
	 */
	static int[] dices = new int[4];
	/**
	 * Copy of dices taken at the start of a local turn so onUndoButtonClick can put the dice back.
	 */
	static int[] dicesTemp = new int[4];
	/**
	 * Board counts parsed from a remote move message; nextAnimation copies them over Desc only
	 * after all received move animations have finished.
	 */
	static int[] arrwhites = new int[24];
	static int[] arrblacks = new int[24];

	private Resources res;

	/**
	 * Resets the shared static state because a previous view may have left it mid-game.
	 */
	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mContext = context;
		res = this.getResources();
		// Both helpers load their bitmaps from resources before the first onDraw.
		AnimatedDices.init(res);
		DiceButton.init(res);
		canUndo = false;
		DiceButton.state = 0;
		gameState = GAME_STATE_WAIT_FOR_PLAYER;
		AnimatedFishka.isFishka = false;

	}

	/**
	 * DrawMaster must know the view size before anything is drawn, and the board background it
	 * returns depends on that size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		DrawMaster.init(this.getContext(), w, h);
		screenHeight = h;
		screenWidth = w;
		this.setBackgroundDrawable(DrawMaster.getDescDrawable());

		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}


	/**
	 * Portrait or landscape is chosen by comparing height with width, and each has its own drawing
	 * calls. Layers are drawn in order, so the dice button and the moving checker painted last
	 * stay on top.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (screenHeight > screenWidth)
		{
			DrawMaster.drawFishkas(canvas);
			DrawMaster.drawFishkaOut(canvas);
			DrawMaster.drawWhosActive(canvas, gameState);
		}
		else
		{
			DrawMaster.drawFishkasLS(canvas);
			DrawMaster.drawFishkaOutLS(canvas);
			DrawMaster.drawWhosActiveLS(canvas, gameState);
		}
		if (GameInetActivity.newMessages)
			DrawMaster.drawLetter(canvas);
		DrawMaster.drawBar(canvas);

		AnimatedDices.draw(canvas, dices, gameState);

		// The held checker, drop targets and hints are drawn only while the local player may move.
		if (gameState == GAME_STATE_MOVING_TO_HOME && avaibleToDrag)
		{
			if (AnimatedFishka.isFishka)
			{
				if (AnimatedFishka.isDraging)
				{
					if (screenHeight > screenWidth)
						DrawMaster.onDragFishka(canvas, AnimatedFishka.x, AnimatedFishka.y, dices);
					else
						DrawMaster.onDragFishkaLS(canvas, AnimatedFishka.x, AnimatedFishka.y, dices);
				}
				else
					DrawMaster.onPopFishka(canvas, dices);
				AnimatedFishka.draw(canvas);

			}

			// Hints show where the current dice allow a move when the Lib.hints setting is on.
			if (Lib.hints)
			{
				if (screenHeight > screenWidth)
					DrawMaster.drawAvailblePlaces(canvas, dices);
				else
					DrawMaster.drawAvailblePlacesLS(canvas, dices);
			}

		}
		// Player names and the countdown appear only in internet games; timeout is decremented by
		// timeOutRun.
		if (gameType == GAME_MODE_INTERNET)
		{
			DrawMaster.drawNames(canvas);
			DrawMaster.drawTime(canvas, timeout);
		}

		DiceButton.draw(canvas);
		// The checker animated by PlayerMoveFishka or MoveFishka is drawn over everything except
		// nothing else, as the last board layer.
		MovingFishka.draw2(canvas);

		if (score != null)
			score.refresh();

	}

	/**
	 * Handles three phases. DOWN presses the dice button or picks a checker, MOVE cancels a button
	 * press or drags, and UP clicks the button, drops a checker or picks one by tapping a
	 * triangle. The button uses DiceButton.state: 1 is ready, 2 is pressed, and 0 is ignored by
	 * touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press counts only inside the button rectangle while it is ready; state 2 is drawn
			// as pressed.
			if (DiceButton.state == 1)
			{
				if (DiceButton.rect.contains((int) event.getX(), (int) event.getY()))
				{
					DiceButton.state = 2;
					invalidate();
					return true;
				}

			}

			// Once dragging is allowed every DOWN is consumed, even one that misses a checker, so
			// the later MOVE and UP reach this view.
			if (avaibleToDrag)
			{
				if (!AnimatedFishka.isFishka)
				{
					// Only a checker of the side to move can be picked; both branches end by
					// returning true.
					if(Desc.currentColor == 1)
						if (DrawMaster.isFishkaBlackHere((int) event.getX(), (int) event.getY()))
						{
							AnimatedFishka.isFishka = true;
							AnimatedFishka.x = (int) event.getX();
							AnimatedFishka.y = (int) event.getY();
							AnimatedFishka.color = 1;
							AnimatedFishka.isDraging = false;
							// isFirstTouch marks a pick made by pressing on a checker, as opposed
							// to the tap-on-triangle pick at UP.
							AnimatedFishka.isFirstTouch = true;
							invalidate();
						}
					if(Desc.currentColor == 0)
						if (DrawMaster.isFishkaWhiteHere((int) event.getX(), (int) event.getY()))
						{
							AnimatedFishka.isFishka = true;
							AnimatedFishka.x = (int) event.getX();
							AnimatedFishka.y = (int) event.getY();
							AnimatedFishka.color = 0;
							AnimatedFishka.isDraging = false;
							AnimatedFishka.isFirstTouch = true;
							invalidate();
							return true;
						}
				}
				return true;
			}

		}

		// Sliding a finger off the pressed button puts it back to ready, so the later UP does not
		// click it.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if ((DiceButton.state == 2))
			{
				if (!DiceButton.rect.contains((int) event.getX(), (int) event.getY()))
				{
					DiceButton.state = 1;
					invalidate();
					return true;
				}
			}

			if (AnimatedFishka.isFishka)
			{
				if (AnimatedFishka.isFirstTouch && !AnimatedFishka.isDraging)
				{
					// A press becomes a drag only after the finger moves more than screenWidth/45
					// pixels on either axis. For a 720-pixel-wide view that is 16 pixels, so small
					// jitter leaves it a press.
					if ((Math.abs(AnimatedFishka.x - (int) event.getX()) > screenWidth / 45)
						|| (Math.abs(AnimatedFishka.y - (int) event.getY()) > screenWidth / 45))
					{
						AnimatedFishka.isDraging = true;
						AnimatedFishka.x = (int) event.getX();
						AnimatedFishka.y = (int) event.getY();
					}
				}
				else
				{
					// Once dragging, the checker simply follows the finger.
					if (AnimatedFishka.isDraging)
					{
						AnimatedFishka.x = (int) event.getX();
						AnimatedFishka.y = (int) event.getY();
					}

				}
				invalidate();
				return true;
			}
		}
		// A release inside the pressed button resets it to 0 and starts a roll.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (DiceButton.state == 2)
				if (DiceButton.rect.contains((int) event.getX(), (int) event.getY()))
				{
					DiceButton.state = 0;
					invalidate();
					onButtonClick();
					return true;

				}

			if (AnimatedFishka.isFishka)
			{
				// A move is resolved on release after a real drag, or when the checker was picked
				// earlier by a triangle tap (isFirstTouch false). A press-and-release on a checker
				// without moving keeps it selected.
				if (AnimatedFishka.isDraging || !AnimatedFishka.isFirstTouch)
				{
					// DrawMaster.onFishkaDrag returns the distance moved for an accepted drop and
					// 0 or less when the drop is refused.
					int delta = DrawMaster.onFishkaDrag((int) event.getX(), (int) event.getY(), dices);
					if (delta > 0)
					{
						// In network games each accepted move is also recorded as a from/to pair
						// for sending when the turn ends.
						if (gameType == GAME_MODE_BLUETOOTH || gameType == GAME_MODE_INTERNET)
						{
							if (movingAnimation == null)
								movingAnimation = new Move();
							movingAnimation.cellsfrom.add(AnimatedFishka.cell);
							int cellto;
							// Black moves toward higher cells and white toward lower ones, and 0
							// as a target means the checker leaves the board. For example, black
							// from 22 with a 5 gives 27, stored as 0; white from the bar (cell 0)
							// with a 3 lands on 25 - 3 = 22.
							if (playercolor == 1)
							{
								cellto = AnimatedFishka.cell + delta;
								if (cellto > 24)
									cellto = 0;
							}
							else
							{
								if (AnimatedFishka.cell == 0)
									cellto = 25 - delta;
								else
									cellto = AnimatedFishka.cell - delta;
								if (cellto < 0)
									cellto = 0;
							}
							movingAnimation.cellsto.add(cellto);

						}

						// A failing sound must not stop the move, so any Throwable is only
						// printed.
						try
						{
							Lib.play(mContext, R.raw.placed);
						}
						catch (Exception e)
						{

							e.printStackTrace();
						}
						catch (Throwable e)
						{

							e.printStackTrace();
						}

						// The die or dice matching the distance are spent before the turn-end
						// check looks at what remains.
						removeDices(delta);
						// A dropped drag is finished at once. A tap-selected checker instead flies
						// to its target in PlayerMoveFishka, whose end calls onPlayerAnimStop to
						// do the same undo and turn-end checks.
						if (AnimatedFishka.isDraging)
						{
							if (Desc.isAnyMoveAvaible(dices))
								canUndo = true;
							checkEndOfMove();
						}
						else
						{
							plMoveFishka = new PlayerMoveFishka();

							int cellfrom, cellto;
							cellfrom = AnimatedFishka.cell;
							// Target cell is derived as in the recording above, but from
							// Desc.currentColor instead of playercolor, with the same off-board
							// and bar rules.
							if (Desc.currentColor == 1)
							{
								cellto = cellfrom + delta;
								if (cellto > 24)
									cellto = 0;
							}
							else
							{
								if (AnimatedFishka.cell == 0)
									cellto = 25 - delta;
								else
									cellto = cellfrom - delta;
								if (cellto < 0)
									cellto = 0;
							}

							int[] arr =
								{ cellfrom, cellto };
							// Touches are blocked while the checker flies; onPlayerAnimStop turns
							// dragging back on.
							avaibleToDrag = false;
							plMoveFishka.execute(new int[][]
								{ arr });
						}
					}

					AnimatedFishka.isFishka = false;
				}

				invalidate();
				// Clearing isFirstTouch means a kept selection will be moved by the next release.
				AnimatedFishka.isFirstTouch = false;

				return true;
			}
			else
			{
				// A tap on a triangle with a positive cell number picks its top checker. That
				// checker is taken out of the cell count while held, and endOfMove and onPause add
				// it back if the move never happens.
				int cell = DrawMaster.onTriangleClick((int) event.getX(), (int) event.getY());
				if (cell > 0)
				{
					AnimatedFishka.isFishka = true;
					AnimatedFishka.cell = cell;
					AnimatedFishka.x = (int) event.getX();
					AnimatedFishka.y = (int) event.getY();
					AnimatedFishka.color = Desc.currentColor;
					AnimatedFishka.isDraging = false;
					AnimatedFishka.isFirstTouch = false;
					if (Desc.currentColor == 0)
						Desc.cellsCountWhite[cell - 1]--;
					if (Desc.currentColor == 1)
						Desc.cellsCountBlack[cell - 1]--;
					invalidate();
				}
			}

		}

		return false;
	}

	/**
	 * Undoes every move of the current turn. It restores the board snapshot and the dice copy that
	 * onDiceAnimEnd saved when the roll finished.
	 */
	public void onUndoButtonClick()
	{
		canUndo = false;
		Desc.restoreFromBackup();
		for (int i = 0; i < 4; i++)
			dices[i] = dicesTemp[i];

		// fishkasFromHead is recomputed from the restored dice. It becomes 2 only for 6-6, 3-3 or
		// 4-4 while cellsCountBlack[11] or cellsCountWhite[23] still holds all 15; for example,
		// 6-6 with 15 on white's cell 24 gives 2.
		Desc.fishkasFromHead = 1;
		if (((dices[0] == 6) && (dices[1] == 6))
			|| ((dices[0] == 3) && (dices[1] == 3))
			|| ((dices[0] == 4) && (dices[1] == 4)))
			if ((Desc.cellsCountBlack[11] == 15) || (Desc.cellsCountWhite[23] == 15))
				Desc.fishkasFromHead = 2;

		// Recorded moves are dropped so the undone moves are never sent to the opponent.
		if (movingAnimation != null)
		{
			movingAnimation.cellsfrom.clear();
			movingAnimation.cellsto.clear();
		}
		AnimatedFishka.isFishka = false;
		invalidate();
	}

	public void doUndo()
	{
		if (canUndo)
		{
			onUndoButtonClick();
			invalidate();
			canUndo = false;
		}
	}

	public void onBackPressed()
	{

	}

	/**
	 * Starts a game in the given mode. It resets the board, dice and drag state, and white (color
	 * 0) always starts the first-move roll. Each mode then decides who may press the dice button
	 * first.
	 */
	public void newGame(int modeGame)
	{
		Desc.newGame();
		gameState = GAME_STATE_FIRSTMOVE_DISPUT;
		Desc.currentColor = 0;
		Desc.eaten_cells.clear();
		gameType = modeGame;
		AnimatedFishka.isFishka = false;
		for (int i = 0; i < 4; i++)
			dices[i] = 0;

		// -1 marks both dice as not rolled yet for AnimatedDices.
		AnimatedDices.diceValue1 = -1;
		AnimatedDices.diceValue2 = -1;
		avaibleToDrag = false;

		switch (modeGame)
		{
			case GAME_MODE_HOTSIT :
			{
				// In hot-seat play white rolls first, so the button is ready at once.
				DiceButton.state = 1;
				break;
			}
			// In bot mode the button stays off until the player picks a color in the color dialog.
			case GAME_MODE_BOT :
			{
				DiceButton.state = 0;
				showColorDialog();
				break;
			}
			// Names, local color and move time come from Table. Only the white side gets a ready
			// button, and the black side waits for white's die to arrive via onOponentMove(int).
			case GAME_MODE_INTERNET :
			{
				if (score != null)
				{
					score.nameWhite = Table.firstPlayerName;
					score.nameBlack = Table.secondPlayerName;
					score.refreshNames();
				}
				playercolor = Table.playercolor;
				if (playercolor == 0)
					DiceButton.state = 1;
				timeout = Table.timeout;
				// Starts the per-move countdown; timeOutRun does nothing when Table.timeout is 0.
				timeOutRun();
				break;
			}
			// Same as internet mode but with no names or countdown.
			case GAME_MODE_BLUETOOTH :
			{
				playercolor = Table.playercolor;
				if (playercolor == 0)
				{
					DiceButton.state = 1;

				}
				break;
			}
		}

		// A still-open game-over dialog from the previous game is closed.
		if (gameOverDialog != null)
		{
			gameOverDialog.dismiss();
			gameOverDialog = null;
		}
		invalidate();
	}

	public void playsounddices()
	{
		try
		{
			Lib.play(mContext, R.raw.roll_table);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		catch (Throwable e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * All four dice are cleared before any roll, so slots 2 and 3 are 0 unless the new roll is a
	 * double.
	 */
	public void onButtonClick()
	{
		for (int i = 0; i < 4; i++)
			dices[i] = 0;

		switch (gameType)
		{
			case GAME_MODE_HOTSIT :
			{
				onHotSitButtonClick();
				break;
			}
			case GAME_MODE_BOT :
			{
				onWithBotButtonClick();
				break;
			}
			case GAME_MODE_INTERNET :
			{
				onInetButtonClick();

				break;
			}
			case GAME_MODE_BLUETOOTH :
			{
				onBTButtonClick();

				break;
			}

		}

	}

	/**
	 * During the first-move roll it throws one die for the side to move; otherwise it throws both.
	 * The value is sent to the opponent before the animation starts so both devices animate the
	 * same numbers.
	 */
	private void onBTButtonClick()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				rand.setSeed(System.currentTimeMillis());

				// nextInt(6) + 1 gives a value from 1 to 6.
				diceWhite = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res1 = diceWhite;
				// The die value is appended to a fixed prefix as a single decimal digit.
				sendMessageToOponentBT("bgmnsmgm" + diceWhite);

				// The argument picks which die animates: 1 for white, -1 for black, 2 for both.
				th.execute(1);
			}
			else
			{
				rand.setSeed(System.currentTimeMillis());
				diceBlack = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res2 = diceBlack;
				sendMessageToOponentBT("bgmnsmgm" + diceBlack);

				th.execute(-1);

			}
		}
		else
		{
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				dices[0] = 0;
				dices[1] = 0;
				th = new ThrowDices();
				rand.setSeed(System.currentTimeMillis());
				AnimatedDices.res1 = rand.nextInt(6) + 1;
				AnimatedDices.res2 = rand.nextInt(6) + 1;
				// Both values are single digits from 1 to 6, so a roll of 3 and 5 adds the two
				// characters "35".
				sendMessageToOponentBT("bgmnsmtn" + AnimatedDices.res1 + AnimatedDices.res2);
				th.execute(2);

			}
		}
	}

	/**
	 * Same flow as onBTButtonClick, but messages go out over the internet socket through
	 * sendMessageToOponent.
	 */
	private void onInetButtonClick()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				rand.setSeed(System.currentTimeMillis());

				diceWhite = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res1 = diceWhite;
				sendMessageToOponent("bgmnsmgm" + diceWhite);

				th.execute(1);
			}
			else
			{
				rand.setSeed(System.currentTimeMillis());
				diceBlack = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res2 = diceBlack;
				sendMessageToOponent("bgmnsmgm" + diceBlack);

				th.execute(-1);

			}
		}
		else
		{
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				dices[0] = 0;
				dices[1] = 0;
				th = new ThrowDices();
				rand.setSeed(System.currentTimeMillis());
				AnimatedDices.res1 = rand.nextInt(6) + 1;
				AnimatedDices.res2 = rand.nextInt(6) + 1;
				sendMessageToOponent("bgmnsmtn" + AnimatedDices.res1 + AnimatedDices.res2);
				th.execute(2);

			}
		}
	}

	/**
	 * Hot-seat rolls are local only, so nothing is sent.
	 */
	private void onHotSitButtonClick()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				rand.setSeed(System.currentTimeMillis());

				diceWhite = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res1 = diceWhite;
				th.execute(1);
			}
			else
			{
				rand.setSeed(System.currentTimeMillis());
				diceBlack = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res2 = diceBlack;
				th.execute(-1);

			}
		}
		else
		{
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				dices[0] = 0;
				dices[1] = 0;
				th = new ThrowDices();
				rand.setSeed(System.currentTimeMillis());
				AnimatedDices.res1 = rand.nextInt(6) + 1;
				AnimatedDices.res2 = rand.nextInt(6) + 1;

				th.execute(2);

			}
		}
	}

	/**
	 * Player rolls in bot mode; the bot's own rolls are started from onDiceEndWithBot and
	 * checkEndOfMove instead.
	 */
	private void onWithBotButtonClick()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				rand.setSeed(System.currentTimeMillis());

				diceWhite = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res1 = diceWhite;
				th.execute(1);
			}
			else
			{
				rand.setSeed(System.currentTimeMillis());
				diceBlack = rand.nextInt(6) + 1;
				th = new ThrowDices();
				AnimatedDices.res2 = diceBlack;
				th.execute(-1);

			}
		}
		else
		{
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				dices[0] = 0;
				dices[1] = 0;
				th = new ThrowDices();
				rand.setSeed(System.currentTimeMillis());
				AnimatedDices.res1 = rand.nextInt(6) + 1;
				AnimatedDices.res2 = rand.nextInt(6) + 1;

				th.execute(2);

			}
		}
	}

	/**
	 * In the first-move roll, white's die hands the button to black. After black's die, a tie
	 * makes white roll again; otherwise the higher die starts, so white 5 and black 3 give white
	 * the first move.
	 */
	private void onDiceEndHotSit()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				Desc.currentColor = 1;

				DiceButton.state = 1;
				diceBlack = -1;
				AnimatedDices.diceValue2 = -1;
				invalidate();
			}
			else
			{
				// On a tie only black's die is reset here; white's new roll overwrites diceWhite.
				if (diceBlack == diceWhite)
				{
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;

					DiceButton.state = 1;
					invalidate();
				}
				else
				{
					if (diceWhite > diceBlack)
					{
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					}
					else
					{
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					diceBlack = -1;
					diceWhite = -1;
					DiceButton.state = 1;
					gameState = GAME_STATE_MOVING_TO_HOME;
					invalidate();

				}
			}
		}
		else
		{
			// After a normal roll the dice are copied into play; a double fills all four slots, so
			// 4-4 gives [4,4,4,4].
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				avaibleToDrag = true;

				dices[0] = AnimatedDices.diceValue1;
				dices[1] = AnimatedDices.diceValue2;
				if (dices[0] == dices[1])
				{
					dices[2] = dices[0];
					dices[3] = dices[0];
				}

				// Same rule as in onUndoButtonClick. fishkasFromHead is not reset to 1 here, so it
				// keeps whatever an earlier step left.
				if (((dices[0] == 6) && (dices[1] == 6))
					|| ((dices[0] == 3) && (dices[1] == 3))
					|| ((dices[0] == 4) && (dices[1] == 4)))
					if ((Desc.cellsCountBlack[11] == 15) || (Desc.cellsCountWhite[23] == 15))
						Desc.fishkasFromHead = 2;
				// If the roll allows no move, this passes the turn straight away.
				checkEndOfMove();

			}

		}
	}

	/**
	 * The bot plays the color the player did not choose. Whenever the bot must roll, the dice are
	 * thrown here without a button press.
	 */
	private void onDiceEndWithBot()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				Desc.currentColor = 1;
				// If the player is black they press the button for their die; otherwise the bot
				// throws black's die itself.
				if (playercolor == 1)
				{
					DiceButton.state = 1;
					diceBlack = -1;
					AnimatedDices.diceValue2 = -1;
					invalidate();
				}
				else
				{
					rand.setSeed(System.currentTimeMillis());
					diceBlack = rand.nextInt(6) + 1;
					th = new ThrowDices();
					AnimatedDices.res2 = diceBlack;
					th.execute(-1);

				}
			}
			else
			{
				if (diceBlack == diceWhite)
				{
					showToastMsg(res.getString(R.string.noonewinmsg));
					// On a tie the white side rolls again: the player presses the button if they
					// are white, otherwise the bot throws at once.
					if (playercolor == 0)
					{
						Desc.currentColor = 0;

						DiceButton.state = 1;
						invalidate();
					}
					else
					{
						Desc.currentColor = 0;
						rand.setSeed(System.currentTimeMillis());
						diceWhite = rand.nextInt(6) + 1;
						th = new ThrowDices();
						AnimatedDices.res1 = diceWhite;
						th.execute(1);
					}
				}
				else
				{
					if (diceWhite > diceBlack)
					{
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					}
					else
					{
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					diceBlack = -1;
					diceWhite = -1;
					// If the bot won the first roll, it throws its turn dice immediately. Setting
					// gameState after execute still takes effect first, because onPostExecute runs
					// on the UI thread only after this handler returns.
					if(Desc.currentColor == playercolor) 
						DiceButton.state = 1;
					else
					{
						dices[0] = 0;
						dices[1] = 0;
						th = new ThrowDices();
						rand.setSeed(System.currentTimeMillis());
						AnimatedDices.res1 = rand.nextInt(6) + 1;
						AnimatedDices.res2 = rand.nextInt(6) + 1;

						th.execute(2);
					}
					invalidate();
					gameState = GAME_STATE_MOVING_TO_HOME;
				}
			}
		}
		else
		{
			// On the player's turn dragging is allowed only if some move exists, otherwise the
			// turn passes. On the bot's turn dragging stays off while Bot computes its move.
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				dices[0] = AnimatedDices.diceValue1;
				dices[1] = AnimatedDices.diceValue2;
				if (dices[0] == dices[1])
				{
					dices[2] = dices[0];
					dices[3] = dices[0];
				}
				if(Desc.currentColor == playercolor)
				{
					if(Desc.isAnyMoveAvaible(dices))
						avaibleToDrag=true;
					else
						checkEndOfMove();
				}
				else
				{
					avaibleToDrag=false;
					botletsmove();
				}
			}

		}
	}

	/**
	 * During the first-move roll only the local side's button is enabled. Each die resets the move
	 * countdown.
	 */
	private void onDiceEndInet()
	{

		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			// After white's die, black's device gets the button; the white device waits for
			// black's die via onOponentMove(int).
			if (Desc.currentColor == 0)
			{
				Desc.currentColor = 1;
				if (playercolor == 1)
					DiceButton.state = 1;
			}
			else
			{
				// Both dispute dice are cleared on a tie, and only the white device re-enables its
				// button.
				if (diceBlack == diceWhite)
				{
					diceBlack = -1;
					diceWhite = -1;
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;

					if (playercolor == 0)
					{
						DiceButton.state = 1;
						invalidate();
					}
				}
				else
				{
					if (diceWhite > diceBlack)
					{
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					}
					else
					{
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					diceBlack = -1;
					diceWhite = -1;
					if(Desc.currentColor == playercolor) 
						DiceButton.state = 1;
					invalidate();
					gameState = GAME_STATE_MOVING_TO_HOME;
				}
			}
			resetTimeOut();
		}
		else
		{
			// Dragging is allowed only when the turn belongs to the local color. Slots 2 and 3 are
			// cleared for non-doubles so an old double cannot linger.
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				Log.e("onDiceEndInet", "onDiceEndInet");
				avaibleToDrag = (Desc.currentColor == playercolor);
				dices[0] = AnimatedDices.diceValue1;
				dices[1] = AnimatedDices.diceValue2;
				if (dices[0] == dices[1])
				{
					dices[2] = dices[0];
					dices[3] = dices[0];
				}
				else
				{
					dices[2] = 0;
					dices[3] = 0;
				}
				// Only the local side checks for a turn with no move; the opponent's turn ends on
				// the other device.
				if(Desc.currentColor == playercolor)
					checkEndOfMove();
			}

		}
	}

	/**
	 * Same as onDiceEndInet, except that no countdown is reset.
	 */
	private void onDiceEndBT()
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				Desc.currentColor = 1;
				if (playercolor == 1)
					DiceButton.state = 1;
			}
			else
			{
				if (diceBlack == diceWhite)
				{
					diceBlack = -1;
					diceWhite = -1;
					showToastMsg(res.getString(R.string.noonewinmsg));
					Desc.currentColor = 0;

					if (playercolor == 0)
					{
						DiceButton.state = 1;
						invalidate();
					}
				}
				else
				{
					if (diceWhite > diceBlack)
					{
						Desc.currentColor = 0;
						showToastMsg(res.getString(R.string.whitewinmsg));
					}
					else
					{
						Desc.currentColor = 1;
						showToastMsg(res.getString(R.string.blackwinmsg));
					}
					diceBlack = -1;
					diceWhite = -1;
					if(Desc.currentColor == playercolor) 
						DiceButton.state = 1;
					invalidate();
					gameState = GAME_STATE_MOVING_TO_HOME;
				}
			}
		}
		else
		{
			if (gameState == GAME_STATE_MOVING_TO_HOME)
			{
				avaibleToDrag = (Desc.currentColor == playercolor);
				dices[0] = AnimatedDices.diceValue1;
				dices[1] = AnimatedDices.diceValue2;
				if (dices[0] == dices[1])
				{
					dices[2] = dices[0];
					dices[3] = dices[0];
				}
				else
				{
					dices[2] = 0;
					dices[3] = 0;
				}
				if(Desc.currentColor == playercolor)
					checkEndOfMove();
			}

		}
	}

	/**
	 * Called by ThrowDices when a dice animation ends. It dispatches on game mode and then saves
	 * undo data.
	 */
	public void onDiceAnimEnd()
	{

		switch (gameType)
		{
			case GAME_MODE_HOTSIT :
			{
				onDiceEndHotSit();
				break;
			}
			case GAME_MODE_BOT :
			{
				onDiceEndWithBot();
				break;
			}

			case GAME_MODE_INTERNET :
			{
				onDiceEndInet();

				break;
			}

			case GAME_MODE_BLUETOOTH :
			{
				onDiceEndBT();

				break;
			}

		}
		// Undo data is saved only for a roll the local player will use (any roll in hot-seat),
		// after the mode handler has filled dices, so the copy holds the fresh roll.
		if (Desc.currentColor == playercolor || gameType == GAME_MODE_HOTSIT)
		{
			Desc.backupArrays();
			for (int i = 0; i < 4; i++)
				dicesTemp[i] = dices[i];
		}

	}

	public void showToastMsg(String msg)
	{
		Toast toast = Toast.makeText(this.getContext(), msg, 5);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Spends dice matching a move distance. With different dice, a distance equal to their sum
	 * spends both (2 and 5 with 7), otherwise the equal die is spent, and a distance matching
	 * neither changes nothing. With doubles, dice are spent from slot 3 down until the distance is
	 * covered: 3-3-3-3 with 6 spends slots 3 and 2 and leaves slots 0 and 1.
	 */
	private void removeDices(int delta)
	{
		if (dices[0] != dices[1])
		{
			if ((dices[0] + dices[1]) == delta)
			{
				dices[0] = 0;
				dices[1] = 0;
			}
			else if (dices[0] == delta)
				dices[0] = 0;
			else if (dices[1] == delta)
				dices[1] = 0;
		}
		else
		{
			int mdelta = delta;
			for (int i = 3; i >= 0; i--)
			{
				if (dices[i] > 0)
					if (mdelta > 0)
					{
						mdelta = mdelta - dices[i];
						dices[i] = 0;
					}
			}
		}

	}

	/**
	 * The game ends when one side has no checkers on the board and none on the bar; that side
	 * wins. Returns true after recording the result and showing the game-over dialog.
	 */
	private boolean checkEndOfGame()
	{
		boolean retval = false;

		if (((Desc.getCountWhite() == 0) && (Desc.barWhites == 0))
			|| ((Desc.getBlackCount() == 0) && (Desc.barBlackes == 0)))
		{
			int colorWinner;
			if (Desc.getCountWhite() == 0)
			{
				if (Desc.countBlackOut == 0)
					colorWinner = 0;
				else
					colorWinner = 0;
			}
			else
			{
				if (Desc.countWhiteOut == 0)
					colorWinner = 1;
				else
					colorWinner = 1;
			}

			// Statistics are kept only in bot mode (1). A mars is counted when the loser has borne
			// off no checkers, for example the player wins as white while countBlackOut is 0.
			if (gameType == 1)
			{
				if (colorWinner == playercolor)
				{
					Lib.stat_win++;
					if (playercolor == 0 && Desc.countBlackOut == 0 || playercolor == 1
						&& Desc.countWhiteOut == 0)
						Lib.stat_win_mars++;
					Lib.play(mContext, R.raw.winner);
				}
				else
				{
					Lib.stat_loose++;
					if (playercolor == 0 && Desc.countWhiteOut == 0 || playercolor == 1
						&& Desc.countBlackOut == 0)
						Lib.stat_loose_mars++;
					Lib.play(mContext, R.raw.looser);
				}
				WAndroid.setTot();

			}
			// In network games the side that made the last move sends its final board, so the
			// opponent also sees the game end.
			if(gameType==GAME_MODE_BLUETOOTH && Desc.currentColor==playercolor)
			{
				if(movingAnimation == null)
					sendMessageToOponentBT("bgmnsmym;" + Desc.toStrings() + ";" + playercolor);
				else
					sendMessageToOponentBT("bgmnsmym" + movingAnimation.toStrings()
						+ Desc.toStrings() + ";" + playercolor);
				movingAnimation.cellsfrom.clear();
				movingAnimation.cellsto.clear();
			}
			if(gameType==GAME_MODE_INTERNET && Desc.currentColor==playercolor)
			{
				if(movingAnimation == null)
					sendMessageToOponent("bgmnsmym;" + Desc.toStrings() + ";" + playercolor);
				else
					sendMessageToOponent("bgmnsmym" + movingAnimation.toStrings()
						+ Desc.toStrings() + ";" + playercolor);
				movingAnimation.cellsfrom.clear();
				movingAnimation.cellsto.clear();
			}
			showGameOverDialg();
			retval = true;

		}
		return retval;
	}

	/**
	 * The turn passes when slots 0 and 1 are both 0 or no legal move remains. With doubles
	 * removeDices empties slot 3 first, so slots 0 and 1 reach 0 only after all four dice are
	 * spent.
	 */
	private void checkEndOfMove()
	{

		if (!checkEndOfGame())
		{
			// Nothing is passed if the game just ended.
			if ((dices[0] == 0 && dices[1] == 0)
				|| !Desc.isAnyMoveAvaible(dices))

			{
				avaibleToDrag = false;
				// Captures recorded during the turn are forgotten once it ends.
				Desc.eaten_cells.clear();
				if (Desc.currentColor == 1)
				{
					showToastMsg(res.getString(R.string.whitemove));
					Desc.currentColor = 0;
				}
				else
				{
					showToastMsg(res.getString(R.string.blackmove));
					Desc.currentColor = 1;
				}

				canUndo = false;
				switch (gameType)
				{
					// In hot-seat play the next player simply gets the button.
					case GAME_MODE_HOTSIT :
						DiceButton.state = 1;
						break;
					case GAME_MODE_BOT :
						// If it is now the bot's turn it rolls both dice at once and returns;
						// dragging was already turned off above.
						if (Desc.currentColor == playercolor)
							DiceButton.state = 1;
						else
						{
							dices[0] = 0;
							dices[1] = 0;
							th = new ThrowDices();
							rand.setSeed(System.currentTimeMillis());
							AnimatedDices.res1 = rand.nextInt(6) + 1;
							AnimatedDices.res2 = rand.nextInt(6) + 1;

							th.execute(2);
							return;
						}
						break;
					// When the turn has gone to the opponent, the recorded moves, the board and
					// the local color are sent. With no recorded moves a leading ';' still leaves
					// board and color as the last two ';'-separated fields, which is where
					// setYouMove reads them.
					case GAME_MODE_INTERNET :
					{
						if (Desc.currentColor != playercolor)
						{
							if (movingAnimation == null)
							{
								sendMessageToOponent("bgmnsmym;" + Desc.toStrings() + ";"
									+ playercolor);
							}
							else
							{
								sendMessageToOponent("bgmnsmym" + movingAnimation.toStrings()
									+ Desc.toStrings() + ";" + playercolor);
								movingAnimation.cellsfrom.clear();
								movingAnimation.cellsto.clear();
							}
						}
						break;

					}
					case GAME_MODE_BLUETOOTH :
					{
						if (Desc.currentColor != playercolor)
						{
							if (movingAnimation == null)
							{
								sendMessageToOponentBT("bgmnsmym;" + Desc.toStrings() + ";"
									+ playercolor);
							}
							else
							{
								sendMessageToOponentBT("bgmnsmym" + movingAnimation.toStrings()
									+ Desc.toStrings() + ";" + playercolor);
								movingAnimation.cellsfrom.clear();
								movingAnimation.cellsto.clear();
							}
						}
						break;

					}
				}
				avaibleToDrag = false;
			}
		}
	}

	/**
	 * Game-over dialog for local and bot games. The winner is white if no white checkers are left
	 * on the board. Hot-seat names the winning color, and other modes say win or lose from
	 * playercolor's point of view.
	 */
	public void showGameOverDialg()
	{
		// Skipped while paused, so no dialog is attached to a stopped activity.
		if (onPause)
			return;
		if (gameOverDialog == null)
		{
			gameOverDialog = new Dialog(mContext);
			gameOverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gameOverDialog.setContentView(R.layout.gameover_layout);

			TextView text = (TextView) gameOverDialog.findViewById(R.id.gameoverText);
			ImageView image = (ImageView) gameOverDialog.findViewById(R.id.gameoverImage);
			if (Desc.getCountWhite() == 0)
			{
				if (gameType == 0)
					text.setText(R.string.whitewin);
				else if (playercolor == 0)
					text.setText(R.string.youwin);
				else
					text.setText(R.string.youlose);

				image.setImageResource(R.drawable.whitemyfbig);
			}
			else
			{
				if (gameType == 0)
					text.setText(R.string.blackwin);
				else if (playercolor == 1)
					text.setText(R.string.youwin);
				else
					text.setText(R.string.youlose);
				image.setImageResource(R.drawable.blackmyfbig);
			}

			LinearLayout layoutdlg = (LinearLayout) gameOverDialog
				.findViewById(R.id.linearlayoutGameOver);

			btNewGame = (Button) gameOverDialog.findViewById(R.id.btNewGame_game_over);
			btNewGame.setOnClickListener(onNewGameClick);

			btMainMenu = (Button) gameOverDialog.findViewById(R.id.btMainMenu_game_over);
			btMainMenu.setOnClickListener(onMainMenuClick);

			// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it,
			// and clearing FLAG_DIM_BEHIND keeps the board undimmed.
			Window window = gameOverDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

			Display display = window.getWindowManager().getDefaultDisplay();
			layoutdlg.setBackgroundDrawable(DrawMaster.getBackgroud(display.getWidth() / 2,
				display.getHeight() / 4));
			// Not cancelable, so one of the two buttons must be used.
			gameOverDialog.setCancelable(false);
			gameOverDialog.show();

		}
	}

	/**
	 * Local and bot games restart directly. Network games reset the board and timer, tell the
	 * opponent that a new game starts, and then call newGame, which puts the first-move roll state
	 * back.
	 */
	View.OnClickListener onNewGameClick = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			gameOverDialog.dismiss();
			gameOverDialog = null;
			if (gameType != GAME_MODE_INTERNET && gameType!=GAME_MODE_BLUETOOTH)
				newGame(gameType);
			else
			{
				Desc.newGame();
				stopTask();
				avaibleToDrag = false;
				gameState = GAME_STATE_WAIT_FOR_PLAYER;
			}
			if(gameType==GAME_MODE_BLUETOOTH)
			{
				sendMessageToOponentBT("bgmnsmng");
				newGame(gameType);
			}
			if(gameType==GAME_MODE_INTERNET)
			{
				sendMessageToOponent("bgmnsmng");
				newGame(gameType);
			} 
		}
	};

	/**
	 * Each mode leaves through its own activity type, so mContext must be that activity; Bluetooth
	 * only closes the dialog.
	 */
	View.OnClickListener onMainMenuClick = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			switch (gameType)
			{
				case GAME_MODE_HOTSIT :
					if (gameOverDialog != null)
					{
						gameOverDialog.dismiss();
						gameOverDialog = null;
					}
					((WHuman) mContext).exitToMainMenu();
					break;
				case GAME_MODE_BOT :
					if (gameOverDialog != null)
					{
						gameOverDialog.dismiss();
						gameOverDialog = null;
					}	
					((WAndroid) mContext).exitToMainMenu();
					break;
				case GAME_MODE_INTERNET :
				{
					if (gameOverDialog != null)
					{
						gameOverDialog.dismiss();
						gameOverDialog = null;
					}
					((GameInetActivity) mContext).onExitGameRoom();
					((GameInetActivity) mContext).finish();
					break;

				}
				case GAME_MODE_BLUETOOTH :
				{
					if (gameOverDialog != null)
					{
						gameOverDialog.dismiss();
						gameOverDialog = null;
					}

					break;

				}
			}
		}
	};

	static Button btNewGame, btMainMenu;

	/**
	 * Shown once per bot game; the choice of color decides who throws the first-move die.
	 */
	private void showColorDialog()
	{
		if (colorDialog == null)
		{
			colorDialog = new Dialog(mContext);
			colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			colorDialog.setContentView(R.layout.colordialog_layout);
			LinearLayout layoutdlg = (LinearLayout) colorDialog.findViewById(R.id.colordialoglayout);

			btWhite = (ImageButton) colorDialog.findViewById(R.id.btWhiteColor);
			btWhite.setOnClickListener(onSelectWhiteColor);

			btBlack = (ImageButton) colorDialog.findViewById(R.id.btBlackColor);
			btBlack.setOnClickListener(onSelectBlackColor);
			Window window = colorDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			Display display = window.getWindowManager().getDefaultDisplay();
			layoutdlg.setBackgroundDrawable(DrawMaster.getBackgroud(display.getWidth(),
				display.getHeight() / 4));
			colorDialog.setCancelable(false);
			colorDialog.show();
		}

	}

	/**
	 * Player is white and throws white's first-move die with the button.
	 */
	View.OnClickListener onSelectWhiteColor = new View.OnClickListener()
	{

		public void onClick(View arg0)
		{
			colorDialog.dismiss();
			colorDialog = null;
			playercolor = 0;
			DiceButton.state = 1;
			invalidate();
			if (score != null)
			{
				score.nameWhite = res.getString(R.string.tableheadplayer);
				score.nameBlack = res.getString(R.string.android);
				score.refreshNames();
			}

		}
	};

	/**
	 * Player is black, so the bot's white first-move die is thrown immediately.
	 */
	View.OnClickListener onSelectBlackColor = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			colorDialog.dismiss();
			colorDialog = null;
			playercolor = 1;
			rand.setSeed(System.currentTimeMillis());
			diceWhite = rand.nextInt(6) + 1;
			th = new ThrowDices();
			AnimatedDices.res1 = diceWhite;
			th.execute(1);

			if (score != null)
			{
				score.nameBlack = res.getString(R.string.tableheadplayer);
				score.nameWhite = res.getString(R.string.android);
				score.refreshNames();
			}

		}
	};

	static ImageButton btWhite, btBlack;

	// type: 1 - white die, -1 - black die, 2 - both dice
	public class ThrowDices extends AsyncTask<Integer, Void, Void>
	{
		/**
		 * Which die animates (1, -1 or 2), read from the execute argument in doInBackground.
		 */
		int type;
		/**
		 * Set for the opponent's turn roll so the animation finishes without running the local
		 * onDiceAnimEnd logic.
		 */
		boolean woPostEvent = false;
		int deltaX1, deltaY1, deltaX2, deltaY2;

		/**
		 * Runs on the UI thread after the animation. It stores the final face values for the
		 * animated dice, sets their frame counters to -1, and only then starts the game logic.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			invalidate();
			switch (type)
			{
				case -1 :
					AnimatedDices.no2 = -1;
					AnimatedDices.diceValue2 = AnimatedDices.res2;
					break;
				case +1 :
					AnimatedDices.no1 = -1;
					AnimatedDices.diceValue1 = AnimatedDices.res1;
					break;
				case 2 :
					AnimatedDices.no1 = -1;
					AnimatedDices.diceValue1 = AnimatedDices.res1;
					AnimatedDices.no2 = -1;
					AnimatedDices.diceValue2 = AnimatedDices.res2;
					break;
			}

			super.onPostExecute(result);
			if (!woPostEvent)
				onDiceAnimEnd();
		}

		/**
		 * Runs on the UI thread for each published tick and moves the dice animation on one frame.
		 */
		@Override
		protected void onProgressUpdate(Void... values)
		{
			invalidate();
			AnimatedDices.nextFrame(type);
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on a worker thread. It plays the roll sound, picks random landing offsets for the
		 * dice, then publishes a frame about every 75 ms until a frame counter reaches 11 or the
		 * task is cancelled.
		 */
		@Override
		protected Void doInBackground(Integer... params)
		{

			playsounddices();

			// The dice land within a quarter of 14/15 of the short side, less one die width. For
			// example, a 720-pixel short side and a 60-pixel die give 672/4 - 60 = 108, so the x
			// offset falls between 30 and 137.
			int distance = (Math.min(screenWidth, screenHeight) * 14 / 15) / 4
				- AnimatedDices.widthAnim;
			// Random.nextInt needs a positive bound, so a non-positive distance becomes 1.
			if (distance <= 0)
				distance = 1;
			int count;
			int dir1, dir2;
			dir1 = 0;
			dir2 = 0;
			count = (Integer) (params[0]);
			type = count;

			Random rand2 = new Random();
			// Equal dice would land on top of each other, so their x offset is fixed and they are
			// pushed apart vertically in opposite directions. For different dice both directions
			// stay 0 and the y offsets are 0.
			if (count == 2 && AnimatedDices.res1 == AnimatedDices.res2)
			{
				distance = 1;
				if (rand2.nextBoolean())
				{
					dir1 = -1;
					dir2 = 1;
				}
				else
				{
					dir1 = 1;
					dir2 = -1;
				}
			}

			switch (type)
			{
				case -1 :
					AnimatedDices.no2 = 0;
					AnimatedDices.color2 = Desc.currentColor;
					AnimatedDices.deltaX2 = rand2.nextInt(distance) + AnimatedDices.widthAnim / 2;
					AnimatedDices.deltaY2 = AnimatedDices.widthAnim * dir2 / 2;
					break;
				case +1 :
					AnimatedDices.no1 = 0;
					AnimatedDices.color1 = Desc.currentColor;
					AnimatedDices.deltaX1 = rand2.nextInt(distance) + AnimatedDices.widthAnim / 2;
					AnimatedDices.deltaY1 = AnimatedDices.widthAnim * dir1 / 2;
					break;
				case +2 :
					AnimatedDices.no1 = 0;
					AnimatedDices.no2 = 0;
					AnimatedDices.color1 = Desc.currentColor;
					AnimatedDices.color2 = Desc.currentColor;

					AnimatedDices.deltaX1 = rand2.nextInt(distance) + AnimatedDices.widthAnim / 2;
					AnimatedDices.deltaX2 = rand2.nextInt(distance) + AnimatedDices.widthAnim / 2;
					AnimatedDices.deltaY1 = (int) ((AnimatedDices.widthAnim * dir1 * 0.85f) / 2);
					AnimatedDices.deltaY2 = (int) ((AnimatedDices.widthAnim * dir2 * 0.85f) / 2);
					break;
			}

			// The loop polls the clock and publishes a frame whenever more than 75 ms have passed
			// since the last one.
			long startTime = System.currentTimeMillis();
			int delay = 75;

			while (!isCancelled() && (AnimatedDices.no1 < 11) && (AnimatedDices.no2 < 11))
			{

				long curTime = System.currentTimeMillis();
				if ((curTime > startTime + delay))
				{

					startTime = curTime;
					publishProgress();
				}

			}

			return null;

		}
	}

	/**
	 * Most recently started dice task; endOfMove cancels it.
	 */
	static ThrowDices th;

	/**
	 * First-move dice of each side, set to -1 once a winner is decided.
	 */
	static int diceWhite, diceBlack;

	/**
	 * Local player's color, 0 for white and 1 for black, compared with Desc.currentColor to decide
	 * whose turn it is.
	 */
	static int playercolor;
	public static final String TOAST = "toast";
	public static final String DEVICE_NAME = "device_name";
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	static Button btNotReady, btReady;

	/**
	 * Asks whether the player is ready for an internet game. When the table has a move time limit,
	 * the No button counts down from 60 seconds and reaching zero leaves the room.
	 */
	public void showReadyDialog()
	{
		if (readyDialog == null)
		{
			Lib.play(mContext, R.raw.playerin);

			readyDialog = new Dialog(mContext);
			readyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			readyDialog.setContentView(R.layout.readydlg_layout);
			Window window = readyDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

			btReady = (Button) readyDialog.findViewById(R.id.btdlgReady);
			btReady.setOnClickListener(onReadyClick);

			btNotReady = (Button) readyDialog.findViewById(R.id.btdlgnotReady);
			btNotReady.setOnClickListener(onNotReady);

			readyDialog.setCancelable(false);
			readyDialog.show();
			invalidate();
			if (Table.timeout > 0)
			{
				nCounter = 60;
				btNotReady.setText(res.getString(R.string.no) + " ( " + nCounter + " "
					+ res.getString(R.string.secremain));
				doTimerTask();
			}
			else
				btNotReady.setText(res.getString(R.string.no));
		}
	}

	/**
	 * Tells the opponent this side is ready and marks the local flag; the game starts only once
	 * both Table flags are set.
	 */
	View.OnClickListener onReadyClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			readyDialog.cancel();
			readyDialog.dismiss();
			readyDialog = null;
			stopTask();
			SocketData data = new SocketData();
			data.sock = WInternet.socket;
			data.message = "bgmnsmrc";

			SendMessage sendmsg = new SendMessage();
			sendmsg.execute(data);
			if (Table.playercolor == 0)
				Table.firstReady = true;
			else
				Table.secondReady = true;
			if (Table.secondReady && Table.firstReady)
			{
				newGame(GAME_MODE_INTERNET);
			}
		}
	};

	/**
	 * Declining stops the countdown and leaves the game room.
	 */
	View.OnClickListener onNotReady = new OnClickListener()
	{
		public void onClick(View v)
		{
			readyDialog.cancel();
			readyDialog.dismiss();
			readyDialog = null;
			stopTask();
			((GameInetActivity) mContext).onExitGameRoom();
		}
	};
	/**
	 * One Timer serves both the ready countdown and the move countdown. Both assign mTimerTask, so
	 * stopTask cancels whichever was scheduled last.
	 */
	static Timer t = new Timer();
	static TimerTask mTimerTask;
	private static int nCounter = 60;
	Context mContext;
	public static int timeout;

	/**
	 * Every second, after a first delay of one second, the timer thread posts to the UI thread,
	 * which lowers the counter and updates the No button. At zero it closes the dialog and leaves
	 * the room.
	 */
	public void doTimerTask()
	{
		mTimerTask = new TimerTask()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						nCounter = nCounter - 1;

						if (nCounter <= 0)
						{
							readyDialog.cancel();
							readyDialog.dismiss();
							readyDialog = null;
							stopTask();
							((GameInetActivity) mContext).onExitGameRoom();
						}
						else if (readyDialog != null && btNotReady != null)
							btNotReady.setText(res.getString(R.string.no) + " ( " + nCounter
								+ res.getString(R.string.secremain));
					}
				});
			}
		};
		t.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * Cancelling the TimerTask stops its future runs while the shared Timer stays usable for the
	 * next task.
	 */
	public void stopTask()
	{
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

	/**
	 * Closes any pending ready dialog and resets the board.
	 */
	public void cancelReady()
	{
		if (readyDialog != null)
		{
			readyDialog.cancel();
			readyDialog.dismiss();
			readyDialog = null;
			stopTask();
		}

		Desc.newGame();
	}

	/**
	 * Sending runs in a SendMessage task over WInternet.socket, off the UI thread.
	 */
	private void sendMessageToOponent(String msg)
	{
		SocketData data = new SocketData();
		data.sock = WInternet.socket;
		data.message = msg;

		SendMessage sm = new SendMessage();
		sm.execute(data);

	}
	
	/**
	 * Bluetooth messages go through the hosting WBlueTooth activity, so mContext must be one.
	 */
	private synchronized void sendMessageToOponentBT(String msg)
	{
		((WBlueTooth)mContext).sendMessage(msg);
		
	}

	/**
	 * Animates the opponent's first-move die with the same ThrowDices path as a local die, so
	 * onDiceAnimEnd runs the dispute logic on both devices.
	 */
	public void onOponentMove(int dice)
	{
		if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
		{
			if (Desc.currentColor == 0)
			{
				diceWhite = dice;
				th = new ThrowDices();
				AnimatedDices.res1 = diceWhite;
				th.execute(1);
			}
			else
			{
				diceBlack = dice;
				th = new ThrowDices();
				AnimatedDices.res2 = diceBlack;
				th.execute(-1);

			}
		}
	}

	/**
	 * Plays one opponent checker move given as "from~distance". The opponent's color is the
	 * opposite of playercolor, and its checker is removed from its source right away because
	 * MoveFishka adds it at the target when it lands.
	 */
	public void onOponentMove(String move)
	{
		MovingFishka.ismoving = true;
		int cellfrom, cellto, delta;
		if (move.length() != 0)
		{
			// Integer.decode throws NumberFormatException on non-numeric parts, and nothing here
			// catches it.
			String[] arrstr = move.split("~");
			if (arrstr.length < 2)
				return;
			cellfrom = Integer.decode(arrstr[0]);
			delta = Integer.decode(arrstr[1]);
			// Black moves up and white moves down, with cell 0 as the bar for white. For example,
			// black from 20 with 3 targets 23, and white from the bar with 4 targets 21.
			int target = (playercolor == 0) ? cellfrom + delta : (cellfrom == 0 ? 25 - delta : cellfrom - delta);
			// Cells outside 0..24 drop the move, so a black target above 24 is never played here.
			if (!isValidCell(cellfrom) || !isValidCell(target))
				return;
			if (playercolor == 0)
			{
				cellto = cellfrom + delta;
				if (cellfrom == 0)
					Desc.barBlackes--;
				else
					Desc.cellsCountBlack[cellfrom - 1]--;

			}
			else
			{
				cellto = target;
				if (cellfrom == 0)
					Desc.barWhites--;
				else
					Desc.cellsCountWhite[cellfrom - 1]--;
			}

			MoveFishka mf = new MoveFishka();
			int[] arr =
				{ cellfrom, cellto };
			mf.execute(new int[][]
				{ arr });
		}
	}

	/**
	 * Animates the opponent's turn dice only; woPostEvent keeps onDiceAnimEnd from treating them
	 * as a local roll.
	 */
	public void onOponentMove(int dice1, int dice2)
	{
		dices[0] = 0;
		dices[1] = 0;
		th = new ThrowDices();
		AnimatedDices.res1 = dice1;
		AnimatedDices.res2 = dice2;
		th.woPostEvent = true;
		th.execute(2);
	}

	// arg: "from>to" moves separated by ';', then the board state, then the sender's color
	public synchronized void setYouMove(String arg)
	{

		// Applies a whole opponent turn. It queues the listed moves, keeps the sent board to copy
		// in after the animations, learns the local color from the sender's, and then starts
		// playback. Any malformed move or board part empties the queue and returns before
		// gameState, colors or the timer change.
		String arr[] = arg.split(";");
		String arrCells[];
		if (movingAnimation == null)
			movingAnimation = new Move();
		movingAnimation.cellsfrom.clear();
		movingAnimation.cellsto.clear();
		if (arr.length >= 3)
		{
			// Every field except the last two is a move; empty fields are skipped, so
			// "24>20;20>17;board;0" queues two moves.
			for (int i = 0; i < arr.length - 2; i++)
				if (arr[i].length() > 0)
				{
					arrCells = arr[i].split(">");
					if (arrCells.length < 2)
					{
						clearMovingAnimation();
						return;
					}
					int from = Integer.decode(arrCells[0]);
					int to = Integer.decode(arrCells[1]);
					if (!isValidCell(from) || !isValidCell(to))
					{
						clearMovingAnimation();
						return;
					}
					movingAnimation.cellsfrom.add(from);
					movingAnimation.cellsto.add(to);
				}

			String strArray = arr[arr.length - 2];
			String[] arrnew = strArray.split("~");
			// The board field has two halves split by '~'. The first and last character of each
			// half are dropped, and the rest is split on commas into at least 24 counts, white
			// first.
			if (arrnew.length < 2 || arrnew[0].length() < 2 || arrnew[1].length() < 2)
			{
				clearMovingAnimation();
				return;
			}
			String[] arr2 = arrnew[0].substring(1, arrnew[0].length() - 1).split(",");
			String[] arr3 = arrnew[1].substring(1, arrnew[1].length() - 1).split(",");
			if (arr2.length < 24 || arr3.length < 24)
			{
				clearMovingAnimation();
				return;
			}
			for (int i = 0; i < 24; i++)
				arrwhites[i] = Integer.decode(arr2[i]);
			for (int i = 0; i < 24; i++)
				arrblacks[i] = Integer.decode(arr3[i]);
			
			Log.e("setYouMove", strArray);
				

			// The game counts as past its first-move roll unless both sides still have all 15
			// checkers on their starting cells.
			if (!((arrwhites[23] == 15) && (arrblacks[11] == 15)))
				gameState = GAME_STATE_MOVING_TO_HOME;
			// The last field is the sender's color, so "0" makes the local player black (1).
			int enemyColor = Integer.decode(arr[arr.length - 1]);
			if (enemyColor == 0)
				playercolor = 1;
			else
				playercolor = 0;

			// Playback runs before the countdown restarts, and nextAnimation returns control to
			// the local player once the queue is empty.
			nextAnimation();
			resetTimeOut();

		}
	}

	/**
	 * Cell 0 stands for the bar as a source and for off the board as a target; 1 to 24 are points.
	 */
	private static boolean isValidCell(int cell)
	{
		return cell >= 0 && cell <= 24;
	}

	/**
	 * Leaves the queue empty so a rejected message plays no moves.
	 */
	private void clearMovingAnimation()
	{
		movingAnimation.cellsfrom.clear();
		movingAnimation.cellsto.clear();
	}

	/**
	 * The bot computes its move on a worker thread; see Bot.
	 */
	private void botletsmove()
	{

		Bot mybot = new Bot();
		mybot.execute();
	}

	/**
	 * Ends the bot's turn: unless the game is over, the dice are cleared and the player gets the
	 * button.
	 */
	private void setMoveToPlayer()
	{
		if (checkEndOfGame() == false)
		{
			for (int i = 0; i < dices.length; i++)
				dices[i] = 0;
			DiceButton.state = 1;
			Desc.currentColor = playercolor;
		}

	}

	/**
	 * Plays queued moves one at a time. Each MoveFishka calls this again when it lands, so the
	 * chain stops only when the queue is empty. The source checker is taken from the bar or its
	 * cell before it flies, by Desc.currentColor.
	 */
	private void nextAnimation()
	{
		Log.e("nextAnimation", avaibleToDrag? "да" : "нет");
		if (gameType == GAME_MODE_BOT)
		{
			// Once the bot's queue is empty, the turn goes back to the player.
			if (movingAnimation.cellsfrom.size() > 0)
			{
				MoveFishka mf = new MoveFishka();
				int cc[];
				cc = new int[2];
				cc[0] = movingAnimation.cellsfrom.get(0);
				cc[1] = movingAnimation.cellsto.get(0);
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (cc[0] == 0)
				{
					if (Desc.currentColor == 0)
						Desc.barWhites--;
					else
						Desc.barBlackes--;
				}
				else
				{
					if (Desc.currentColor == 0)
						Desc.cellsCountWhite[cc[0] - 1]--;
					else
						Desc.cellsCountBlack[cc[0] - 1]--;

				}
				mf.execute(new int[][]
					{ cc });
			}
			else
				setMoveToPlayer();
		}
		if (gameType == GAME_MODE_INTERNET)
		{
			// With the queue empty, the received board replaces the local counts, since it is the
			// opponent's final position. A finished game shows the result; otherwise the local
			// side gets the button.
			if (movingAnimation.cellsfrom.size() <= 0)
			{
				for (int i = 0; i < dices.length; i++)
					dices[i] = 0;
				for (int i = 0; i < arrwhites.length; i++)
					Desc.cellsCountWhite[i] = arrwhites[i];
				for (int i = 0; i < arrwhites.length; i++)
					Desc.cellsCountBlack[i] = arrblacks[i];
				// If the local player is white and no black checkers are left, black (1) has won.
				if(playercolor == 0 && Desc.getBlackCount() == 0)
				{
					showGameOverDialg(1);
					return;
				}
				if(playercolor == 1 && Desc.getCountWhite()== 0)
				{
					showGameOverDialg(0);
					return;
				}
				Desc.currentColor = playercolor;
				DiceButton.state = 1; 
				invalidate();
			}
			else
			{
				MoveFishka mf = new MoveFishka();
				int cc[];
				cc = new int[2];
				cc[0] = movingAnimation.cellsfrom.get(0);
				cc[1] = movingAnimation.cellsto.get(0);
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (cc[0] == 0)
				{
					if (Desc.currentColor == 0)
						Desc.barWhites--;
					else
						Desc.barBlackes--;
				}
				else
				{
					if (Desc.currentColor == 0)
						Desc.cellsCountWhite[cc[0] - 1]--;
					else
						Desc.cellsCountBlack[cc[0] - 1]--;
				}
				mf.execute(new int[][]
					{ cc });

			}
		}
		// Same steps as the internet branch above.
		if (gameType == GAME_MODE_BLUETOOTH)
		{
			if (movingAnimation.cellsfrom.size() <= 0)
			{
				for (int i = 0; i < dices.length; i++)
					dices[i] = 0;
				for (int i = 0; i < arrwhites.length; i++)
					Desc.cellsCountWhite[i] = arrwhites[i];
				for (int i = 0; i < arrwhites.length; i++)
					Desc.cellsCountBlack[i] = arrblacks[i];
				if(playercolor == 0 && Desc.getBlackCount() == 0)
				{
					showGameOverDialg(1);
					return;
				}
				if(playercolor == 1 && Desc.getCountWhite()== 0)
				{
					showGameOverDialg(0);
					return;
				}
				Desc.currentColor = playercolor;
				DiceButton.state = 1; 
				invalidate();
			}
			else
			{
				MoveFishka mf = new MoveFishka();
				int cc[];
				cc = new int[2];
				cc[0] = movingAnimation.cellsfrom.get(0);
				cc[1] = movingAnimation.cellsto.get(0);
				movingAnimation.cellsfrom.remove(0);
				movingAnimation.cellsto.remove(0);
				if (cc[0] == 0)
				{
					if (Desc.currentColor == 0)
						Desc.barWhites--;
					else
						Desc.barBlackes--;
				}
				else
				{
					if (Desc.currentColor == 0)
						Desc.cellsCountWhite[cc[0] - 1]--;
					else
						Desc.cellsCountBlack[cc[0] - 1]--;
				}
				mf.execute(new int[][]
					{ cc });

			}
		}
	}

	/**
	 * Computes the bot's move off the UI thread. Hardbot.getBestMove replaces movingAnimation; a
	 * null result means no move, so the dice are cleared and the turn ends, and otherwise the
	 * moves are played through nextAnimation.
	 */
	private class Bot extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result)
		{
			invalidate();
			if (movingAnimation == null)
			{
				for (int i = 0; i < dices.length; i++)
					dices[i] = 0;
				checkEndOfMove();
			}

			else
				nextAnimation();

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

			invalidate();

			super.onProgressUpdate(values);
		}

		/**
		 * publishProgress first, so a redraw happens before the search starts.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{

			publishProgress();
			movingAnimation = Hardbot.getBestMove(dices);

			return null;
		}
	}

	/**
	 * Flies a tap-selected player checker from its source to its target, either straight or along
	 * an arc, and then updates the board. A single opposing checker on the target is sent to the
	 * bar and its cell recorded in eaten_cells, and a target of 0 counts as borne off.
	 */
	public class PlayerMoveFishka extends AsyncTask<int[], Void, Void>
	{
		float startX, startY, endX, endY;
		private int typeOfmoving;
		private final int MOVE_BY_LINE = 0;
		private final int MOVE_BY_ELIPSE = 1;
		float currentX = 0, currentY = 0;
		int cellfrom, cellto;
		/**
		 * Read once when the task is built, from DrawMaster's value at that time.
		 */
		private final int widthFishka = DrawMaster.widthFishka;

		@Override
		protected void onPostExecute(Void result)
		{
			invalidate();
			// The landing color comes from MovingFishka.color, which doInBackground set from
			// Desc.currentColor.
			if (cellto > 0)
			{
				if (MovingFishka.color == 0)
				{
					Desc.cellsCountWhite[cellto - 1]++;
					if (Desc.cellsCountBlack[cellto - 1] == 1)
					{
						Desc.cellsCountBlack[cellto - 1] = 0;
						Desc.barBlackes++;
						Desc.eaten_cells.add(cellto);
					}
				}
				else
				{
					Desc.cellsCountBlack[cellto - 1]++;
					if (Desc.cellsCountWhite[cellto - 1] == 1)
					{
						Desc.cellsCountWhite[cellto - 1] = 0;
						Desc.barWhites++;
						Desc.eaten_cells.add(cellto);
					}
				}

			}
			else
			{
				// A target of 0 means the checker left the board.
				if (MovingFishka.color == 0)
					Desc.countWhiteOut++;
				else
					Desc.countBlackOut++;
			}

			MovingFishka.ismoving = false;
			MovingFishka.x = (int) currentX;
			MovingFishka.y = (int) currentY;
			MovingFishka.x = 0;
			MovingFishka.y = 0;

			super.onPostExecute(result);

			try
			{
				Lib.play(mContext, R.raw.placed);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			catch (Throwable e)
			{

				e.printStackTrace();
			}

			// Re-enables dragging and runs the same undo and turn-end checks as a dragged drop.
			onPlayerAnimStop();

		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			MovingFishka.x = (int) currentX;
			MovingFishka.y = (int) currentY;

			super.onProgressUpdate(values);

			invalidate();
		}

		/**
		 * Works out screen coordinates for both ends and publishes a frame about every 25 ms. The
		 * straight path takes 20 equal steps, each a twentieth of the offset, so a 200-pixel jump
		 * moves 10 pixels per frame.
		 */
		@Override
		protected Void doInBackground(int[]... param)
		{
			MovingFishka.color = Desc.currentColor;

			cellfrom = ((int[]) param[0])[0];
			cellto = ((int[]) param[0])[1];
			MovingFishka.cell = cellfrom;
			long startTime = System.currentTimeMillis();
			int delay = 25;
			publishProgress();

			// A checker leaving the bar starts at the bar position of its own color.
			startX = DrawMaster.getCellX(cellfrom);
			if (cellfrom == 0)
				startY = DrawMaster.getBarY(Desc.currentColor);
			else if (screenHeight > screenWidth)
				startY = DrawMaster.getcellY(cellfrom);
			else
				startY = DrawMaster.getcellYLS(cellfrom);

			// Borne-off checkers fly to the right edge, white to the bottom and black to the top
			// of the board area. In portrait the board is a square at the bottom, so its top is at
			// screenHeight - screenWidth.
			if (cellto == 0)
			{
				if (Desc.currentColor == 0)
				{
					endX = screenWidth - DrawMaster.widthFishka / 2;
					endY = screenHeight - DrawMaster.widthFishka * 2;
				}
				else
				{
					endX = screenWidth - DrawMaster.widthFishka / 2;
					if (screenHeight > screenWidth)
						endY = screenHeight - screenWidth + DrawMaster.widthFishka;
					else
						endY = DrawMaster.widthFishka;
				}
			}
			else
			{
				endX = DrawMaster.getCellX(cellto);

				if (screenHeight > screenWidth)
					endY = DrawMaster.getcellY(cellto);
				else
					endY = DrawMaster.getcellYLS(cellto);
			}

			currentX = startX;
			currentY = startY;
			float deltaX, deltaY;
			deltaX = (endX - startX) / 20;
			deltaY = (endY - startY) / 20;

			MovingFishka.ismoving = true;

			// within one half of the board the checker moves along an arc, otherwise straight
			if ((cellto < 13 && cellfrom < 13) || (cellto > 12 && cellfrom > 12) || (cellto == 0))
			{
				// A move from the bar always goes straight, even within one half.
				if (cellfrom != 0)
					typeOfmoving = MOVE_BY_ELIPSE;
				else
					typeOfmoving = MOVE_BY_LINE;
			}
			else
				typeOfmoving = MOVE_BY_LINE;

			if (typeOfmoving == MOVE_BY_LINE)
			{
				// Stops once Y reaches or passes endY in the direction of travel; if startY equals
				// endY neither test holds and no step is taken.
				while (!isCancelled()
					&& (((int) currentY < (int) endY) && (startY < endY) || (((int) currentY > (int) endY) && (startY > endY))))
				{

					long curTime = System.currentTimeMillis();
					if (curTime > startTime + delay)
					{

						startTime = curTime;
						currentX = currentX + deltaX;
						currentY = currentY + deltaY;
						publishProgress();

					}
				}
			}
			else
			{

				// Y values are turned into heights above the board edge the checker's half
				// touches. For cells below 13 the screen is flipped; for the upper half in
				// portrait the space above the square board is taken off.
				if (cellfrom < 13)
				{
					startY = screenHeight - startY;
					endY = screenHeight - endY;
				}
				else if (screenHeight > screenWidth)
				{
					startY = startY - (screenHeight - screenWidth);
					endY = endY - (screenHeight - screenWidth);
				}
				double a, c, h, dAngle, startAngle, endAngle;
				double curAngle;
				double w;
				// w is the arc's vertical semi-axis: the horizontal span, capped at a third of the
				// short side, and raised above both endpoint heights so the square roots below
				// stay real.
				if (screenHeight > screenWidth)
					w = Math.min(Math.abs(startX - endX), screenWidth / 3);
				else
					w = Math.min(Math.abs(startX - endX), screenHeight / 3);

				if (w <= Math.max(startY, endY))
					w = Math.max(startY, endY) + DrawMaster.widthFishka / 2;

				// At equal heights the ellipse is centred midway between the ends, one level with
				// them, so the checker rises at most w above them. From x 100 to 300 at height 50,
				// c is 200 and a is 100.
				if (startY == endY)
				{
					c = (startX + endX) / 2;
					a = (Math.abs(startX - endX)) / 2;
					w = Math.min(2 * a, w);
					h = startY;
				}
				else
				{
					double k;
					// With the centre on the edge (h = 0), both ends lie on (x-c)²/a² + y²/w² = 1
					// only if |startX-c| / |endX-c| = √k. Splitting the span in that ratio gives
					// c, and a follows from the start point.
					k = Math.abs((w * w - startY * startY) / (w * w - endY * endY));
					c = (startX + endX * Math.sqrt(k)) / (1 + Math.sqrt(k));
					a = w * (Math.abs(startX - c)) / Math.sqrt(w * w - startY * startY);
					h = 0;
				}

				// The angle of a point is atan of a·(y-h) / ((x-c)·w). A point left of the centre
				// uses π minus that value, so the arc runs from the left end to the right end
				// through the top, for example from π down to 0.
				if (startX < endX)
				{
					startAngle = (Math.PI - Math.atan((a * (startY - h)) / ((c - startX) * w)));
					curAngle = startAngle;
					endAngle = (Math.atan((a * (endY - h)) / ((endX - c) * w)));

				}
				else
				{
					startAngle = (Math.atan((a * (startY - h)) / ((startX - c) * w)));
					endAngle = (Math.PI - Math.atan((a * (endY - h)) / ((c - endX) * w)));
					curAngle = startAngle;
				}

				// The checker moves through 20 equal angle steps.
				dAngle = (endAngle - startAngle) / 20;
				Log.e("startAngle=" + startAngle, "endAngle=" + endAngle);
				while (!isCancelled()
					&& (((curAngle < endAngle) && (startAngle < endAngle)) || (((curAngle > endAngle) && (startAngle > endAngle)))))
				{

					long curTime = System.currentTimeMillis();
					if (curTime >= startTime + delay)
					{
						startTime = curTime;

						currentX = (float) (c + a * Math.cos(curAngle));
						currentY = (float) (w * Math.sin(curAngle));

						// Frames where w·sin is exactly 0 are not published. Published points are
						// mapped back to screen Y with the same flip or offset used above.
						if (currentY != 0)
						{
							currentY = (float) (currentY + h);
							if (cellfrom < 13)
								currentY = screenHeight - currentY;
							else if(screenHeight>screenWidth)
								currentY = (screenHeight - screenWidth) + currentY;

							MovingFishka.x = (int) currentX;
							MovingFishka.y = (int) currentY;
							publishProgress();
						}

						curAngle = curAngle + dAngle;

					}
				}
			}

			// A last publish so the final position is drawn before onPostExecute.
			publishProgress();
			return null;
		}
	}

	/**
	 * Same flight as PlayerMoveFishka, used for bot and opponent moves. The landing checker is the
	 * color opposite to playercolor, captures are not added to eaten_cells, and landing chains to
	 * nextAnimation.
	 */
	public class MoveFishka extends AsyncTask<int[], Void, Void>
	{
		float startX, startY, endX, endY;
		private int typeOfmoving;
		private final int MOVE_BY_LINE = 0;
		private final int MOVE_BY_ELIPSE = 1;
		float currentX = 0, currentY = 0;
		int cellfrom, cellto;

		@Override
		protected void onPostExecute(Void result)
		{
			invalidate();
			if (cellto > 0)
			{
				if (playercolor == 1)
				{
					Desc.cellsCountWhite[cellto - 1]++;
					if (Desc.cellsCountBlack[cellto - 1] == 1)
					{
						Desc.cellsCountBlack[cellto - 1] = 0;
						Desc.barBlackes++;
					}
				}
				else
				{
					Desc.cellsCountBlack[cellto - 1]++;
					if (Desc.cellsCountWhite[cellto - 1] == 1)
					{
						Desc.cellsCountWhite[cellto - 1] = 0;
						Desc.barWhites++;
					}
				}

			}
			else
			{
				if (playercolor == 1)
					Desc.countWhiteOut++;
				else
					Desc.countBlackOut++;
			}

			MovingFishka.ismoving = false;
			MovingFishka.x = (int) currentX;
			MovingFishka.y = (int) currentY;
			MovingFishka.x = 0;
			MovingFishka.y = 0;

			super.onPostExecute(result);

			try
			{
				Lib.play(mContext, R.raw.placed);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			catch (Throwable e)
			{

				e.printStackTrace();
			}

			// Starts the next queued move, or ends the turn when the queue is empty.
			nextAnimation();

		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			MovingFishka.x = (int) currentX;
			MovingFishka.y = (int) currentY;

			super.onProgressUpdate(values);

			invalidate();
		}

		@Override
		protected Void doInBackground(int[]... param)
		{
			MovingFishka.color = Desc.currentColor;

			cellfrom = ((int[]) param[0])[0];
			cellto = ((int[]) param[0])[1];
			MovingFishka.cell = cellfrom;
			long startTime = System.currentTimeMillis();
			int delay = 25;
			publishProgress();

			startX = DrawMaster.getCellX(cellfrom);
			if (cellfrom == 0)
				startY = DrawMaster.getBarY(Desc.currentColor);
			else if (screenHeight > screenWidth)
				startY = DrawMaster.getcellY(cellfrom);
			else
				startY = DrawMaster.getcellYLS(cellfrom);

			if (cellto == 0)
			{
				if (Desc.currentColor == 0)
				{
					endX = screenWidth - DrawMaster.widthFishka / 2;
					endY = screenHeight - DrawMaster.widthFishka * 2;
				}
				else
				{
					endX = screenWidth - DrawMaster.widthFishka / 2;
					if (screenHeight > screenWidth)
						endY = screenHeight - screenWidth + DrawMaster.widthFishka;
					else
						endY = DrawMaster.widthFishka;
				}
			}
			else
			{
				endX = DrawMaster.getCellX(cellto);

				if (screenHeight > screenWidth)
					endY = DrawMaster.getcellY(cellto);
				else
					endY = DrawMaster.getcellYLS(cellto);
			}

			currentX = startX;
			currentY = startY;
			float deltaX, deltaY;
			deltaX = (endX - startX) / 20;
			deltaY = (endY - startY) / 20;

			MovingFishka.ismoving = true;

			// within one half of the board the checker moves along an arc, otherwise straight
			if ((cellto < 13 && cellfrom < 13) || (cellto > 12 && cellfrom > 12) || (cellto == 0))
			{
				if (cellfrom != 0)
					typeOfmoving = MOVE_BY_ELIPSE;
				else
					typeOfmoving = MOVE_BY_LINE;
			}
			else
				typeOfmoving = MOVE_BY_LINE;

			if (typeOfmoving == MOVE_BY_LINE)
			{
				while (!isCancelled()
					&& (((int) currentY < (int) endY) && (startY < endY) || (((int) currentY > (int) endY) && (startY > endY))))
				{

					long curTime = System.currentTimeMillis();
					if (curTime > startTime + delay)
					{

						startTime = curTime;
						currentX = currentX + deltaX;
						currentY = currentY + deltaY;
						publishProgress();

					}
				}
			}
			else
			{

				if (cellfrom < 13)
				{
					startY = screenHeight - startY;
					endY = screenHeight - endY;
				}
				else if (screenHeight > screenWidth)
				{
					startY = startY - (screenHeight - screenWidth);
					endY = endY - (screenHeight - screenWidth);
				}
				double a, c, h, dAngle, startAngle, endAngle;
				double curAngle;
				double w;
				if (screenHeight > screenWidth)
					w = Math.min(Math.abs(startX - endX), screenWidth / 3);
				else
					w = Math.min(Math.abs(startX - endX), screenHeight / 3);

				if (w <= Math.max(startY, endY))
					w = Math.max(startY, endY) + DrawMaster.widthFishka / 2;

				if (startY == endY)
				{
					c = (startX + endX) / 2;
					a = (Math.abs(startX - endX)) / 2;
					w = Math.min(2 * a, w);
					h = startY;
				}
				else
				{
					double k;
					k = Math.abs((w * w - startY * startY) / (w * w - endY * endY));
					c = (startX + endX * Math.sqrt(k)) / (1 + Math.sqrt(k));
					a = w * (Math.abs(startX - c)) / Math.sqrt(w * w - startY * startY);
					h = 0;
				}

				if (startX < endX)
				{
					startAngle = (Math.PI - Math.atan((a * (startY - h)) / ((c - startX) * w)));
					curAngle = startAngle;
					endAngle = (Math.atan((a * (endY - h)) / ((endX - c) * w)));

				}
				else
				{
					startAngle = (Math.atan((a * (startY - h)) / ((startX - c) * w)));
					endAngle = (Math.PI - Math.atan((a * (endY - h)) / ((c - endX) * w)));
					curAngle = startAngle;
				}

				dAngle = (endAngle - startAngle) / 20;
				Log.e("startAngle=" + startAngle, "endAngle=" + endAngle);
				while (!isCancelled()
					&& (((curAngle < endAngle) && (startAngle < endAngle)) || (((curAngle > endAngle) && (startAngle > endAngle)))))
				{

					long curTime = System.currentTimeMillis();
					if (curTime >= startTime + delay)
					{
						startTime = curTime;

						currentX = (float) (c + a * Math.cos(curAngle));
						currentY = (float) (w * Math.sin(curAngle));

						if (currentY != 0)
						{
							currentY = (float) (currentY + h);
							if (cellfrom < 13)
								currentY = screenHeight - currentY;
							else if(screenHeight>screenWidth)
								currentY = (screenHeight - screenWidth) + currentY;

							MovingFishka.x = (int) currentX;
							MovingFishka.y = (int) currentY;
							publishProgress();
						}

						curAngle = curAngle + dAngle;

					}
				}
			}

			publishProgress();
			return null;
		}
	}

	/**
	 * Counts the move time down once per second on the UI thread. At zero during the first-move
	 * roll it throws the die for the player; otherwise it forces the end of the move. Each other
	 * tick only redraws so drawTime shows the new value.
	 */
	public void timeOutRun()
	{
		if (Table.timeout != 0)
		{
			mTimerTask = new TimerTask()
			{
				public void run()
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							timeout--;
							if (timeout <= 0)
							{
								stopTask();
								if (gameState == GAME_STATE_FIRSTMOVE_DISPUT)
									onButtonClick();
								else
									endOfMove();
							}
							else 
								invalidate();
						}
					});
				}
			};
			
			t.schedule(mTimerTask, 1000, 1000);
		
		}
	}

	/**
	 * Restarts the countdown from the table limit, replacing any running timer task.
	 */
	public void resetTimeOut()
	{
		if (Table.timeout != 0)
		{
			stopTask();
			timeout = Table.timeout;
			timeOutRun();
		}
	}

	/**
	 * Forces the local turn to end. A held checker goes back to its cell, the button is disabled,
	 * any running dice animation is cancelled, and all dice are cleared so checkEndOfMove passes
	 * the turn.
	 */
	public void endOfMove()
	{
		if (AnimatedFishka.isFishka)
		{
			if (playercolor == 0)
				Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
			else
				Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
			AnimatedFishka.isFishka = false;
		}
		DiceButton.state = 0;
		th.cancel(true);
		AnimatedDices.res1 = -1;
		AnimatedDices.res2 = -1;
		avaibleToDrag = false;
		for (int i = 0; i < 4; i++)
			dices[i] = 0;

		checkEndOfMove();

	}

	/**
	 * Network version of the game-over dialog, with the winner given by the caller (0 white, 1
	 * black). It is shown even while paused.
	 */
	public void showGameOverDialg(int whoswiner)
	{

		if (gameOverDialog == null)
		{
			gameOverDialog = new Dialog(mContext);
			gameOverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gameOverDialog.setContentView(R.layout.gameover_layout);
			TextView text = (TextView) gameOverDialog.findViewById(R.id.gameoverText);
			ImageView image = (ImageView) gameOverDialog.findViewById(R.id.gameoverImage);
			if (whoswiner == 0)
			{
				image.setImageResource(R.drawable.whitemyfbig);
			}
			else
			{
				image.setImageResource(R.drawable.blackmyfbig);
			}
			// The text depends only on whether the winner matches the local color.
			if(playercolor==whoswiner)
				text.setText(R.string.youwin);
			else
				text.setText(R.string.youlose);
				

			LinearLayout layoutdlg = (LinearLayout) gameOverDialog
				.findViewById(R.id.linearlayoutGameOver);

			btNewGame = (Button) gameOverDialog.findViewById(R.id.btNewGame_game_over);
			btNewGame.setOnClickListener(onNewGameClick);

			btMainMenu = (Button) gameOverDialog.findViewById(R.id.btMainMenu_game_over);
			btMainMenu.setOnClickListener(onMainMenuClick);

			Window window = gameOverDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

			Display display = window.getWindowManager().getDefaultDisplay();
			layoutdlg.setBackgroundDrawable(DrawMaster.getBackgroud(display.getWidth() / 2,
				display.getHeight() / 4));
			gameOverDialog.setCancelable(false);
			gameOverDialog.show();

		}
	}

	/**
	 * A checker held by a tap is put back into its cell count, so the board stays complete while
	 * the view is paused.
	 */
	public void onPause()
	{
		if (AnimatedFishka.isFishka)
		{
			if (AnimatedFishka.color == 0)
				Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
			else
				Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
			AnimatedFishka.isFishka = false;
		}
		onPause = true;
	}

	/**
	 * In Bluetooth play, if the opponent is to move, the board and the local color are sent again
	 * on resume.
	 */
	public void onResume()
	{
		onPause = false;
		if(Desc.currentColor != playercolor && gameType == GAME_MODE_BLUETOOTH)
			sendMessageToOponentBT("bgmnsmym;" + Desc.toStrings() + ";" + playercolor);

	}

	/**
	 * Called when PlayerMoveFishka lands: it restores dragging and offers undo while moves remain,
	 * then lets checkEndOfMove decide whether the turn passes.
	 */
	private void onPlayerAnimStop()
	{
		Log.e("onPlayerAnimStop", "onPlayerAnimStop");
		avaibleToDrag = true;
		if (Desc.isAnyMoveAvaible(dices))
			canUndo = true;
		checkEndOfMove();
	}
}
