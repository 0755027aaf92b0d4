/*
 * Builds the round review sheet: a header strip, a body, and a footer strip. The body has one
 * underlined title for each category that holds at least one non-empty answer, plus one row per
 * player who gave one. setUp reads everything from the GameManager returned by
 * GameCallbacks.getGame, and only while that game reports waiting; refresh clears the body and
 * calls setUp again. Each row's views are stored in cellMap under cellKey(player id, category),
 * which is how updateCounts, the toggle icons and DialogResultCallback reach a row after it was
 * built. The constructor must set unit, cellSize and the drawables before its own setUp call uses
 * them.
 */
package app.results;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.IdGenerator;
import app.core.SpinTranslateAnimation;
import app.core.ThemeResources;
import app.game.Card;
import app.game.GameManager;
import app.game.PlayerState;
import com.bumptech.glide.Glide;
import app.model.Category;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class RoundResultsView extends LinearLayout {

  /**
   * Cleared and refilled by every setUp that sees a waiting game, so the toggle handlers look rows
   * up here at click time.
   */
  Map<String, CellViews> cellMap;
  final GameCallbacks callbacks;
  /**
   * Counts refresh calls; the first refresh never plays the hint, later ones may.
   */
  private int refreshCount = 0;
  OficialListener oficialListener;
  //set to FALSE if the screen must not be reported
  boolean reportable;
  private String gameCode;
  /**
   * Rows built by the last waiting setUp; the hint only plays when this is zero.
   */
  private int answerCount;
  private int primaryColor;
  private int secondaryColor;
  private Typeface primaryTypeface;
  private Typeface secondaryTypeface;
  /**
   * unit is 1% of the narrower screen side and unitMax 1% of the wider; sizes in this view are
   * multiples of unit.
   */
  private float unit;
  private float unitMax;
  private int cellSize;
  private BitmapDrawable underlineDrawable;
  private BitmapDrawable strikeDrawable;
  private LinearLayout contentLayout;
  private ConfirmView messageView;
  private LinearLayout group;

  @SuppressLint("NewApi")
  public RoundResultsView(final Context ctx, final GameCallbacks callbacks) {
      super(ctx);
      primaryTypeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
      secondaryTypeface = ThemeResources.getInstance().getChilankaTypeface(getContext());
      primaryColor = ThemeResources.getInstance().getBlueColor();
      secondaryColor = ThemeResources.getInstance().getGreyColor();
      setOrientation(LinearLayout.VERTICAL);
      setClipChildren(false);
      setClipToPadding(false);
      this.callbacks = callbacks;

      unit = this.getResources().getDisplayMetrics().widthPixels / 100f;
      unitMax = this.getResources().getDisplayMetrics().heightPixels / 100f;
      // Landscape swap: on 1920x1080, unit starts at 19.2 and unitMax at 10.8, so they trade to
      // 10.8 and 19.2.
      if (unit > unitMax) {
          unit = unitMax;
          unitMax = this.getResources().getDisplayMetrics().widthPixels / 100f;
      }

      // Row height and base icon size: with unit 10.8 this is (int) 129.6 = 129 px.
      cellSize = (int) (unit * 12f);

      // Both textures are scaled to one square cell and tiled across. The underline sits at the
      // bottom, behind category titles; the strike runs through the centre, behind answers worth
      // zero.
      final Bitmap underline = ((BitmapDrawable) getResources().getDrawable(R.drawable.subrayado)).getBitmap();
      final Bitmap underlineScaled = Bitmap.createScaledBitmap(underline, cellSize, cellSize, true);
      underlineDrawable = new BitmapDrawable(getResources(), underlineScaled);
      underlineDrawable.setTileModeX(Shader.TileMode.REPEAT);
      underlineDrawable.setGravity(Gravity.BOTTOM);
      
      final Bitmap strike = ((BitmapDrawable) getResources().getDrawable(R.drawable.tachado)).getBitmap();
      final Bitmap strikeScaled = Bitmap.createScaledBitmap(strike, cellSize, cellSize, true);

      strikeDrawable = new BitmapDrawable(getResources(), strikeScaled);
      strikeDrawable.setTileModeX(Shader.TileMode.REPEAT);
      strikeDrawable.setGravity(Gravity.CENTER);

      int newWidth = (int) (unit * 100);;
      int newHeight;

      ImageView background = new ImageView(ctx);

      // The header strip keeps a 605:34 ratio to the full width: 1080 px wide gives (int) 60.69 =
      // 60 px.
      newHeight = (int) (newWidth * 34 / 605f);

      // Glide delivers the bitmap later, so the header has no background until onResourceReady
      // runs; the same applies to the body below.
      Glide.with(this).asBitmap().load(R.drawable.papel2_1_tex).into(new SimpleTarget<Bitmap>(newWidth, newHeight) {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          BitmapDrawable d = new BitmapDrawable(getResources(), resource);
          background.setBackgroundDrawable(d);
        }
      });

      contentLayout = new LinearLayout(ctx);
      contentLayout.setClipChildren(false);
      contentLayout.setClipToPadding(false);
      contentLayout.setId(IdGenerator.nextId());

      contentLayout.setOrientation(LinearLayout.VERTICAL);

      // The body texture uses 605:753, so 1080 px wide requests 1344 px.
      newHeight = (int) (newWidth * 753 / 605f);
      Glide.with(this).asBitmap().load(R.drawable.papel2_2_tex).into(new SimpleTarget<Bitmap>(newWidth, newHeight) {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          BitmapDrawable d = new BitmapDrawable(getResources(), resource);
          contentLayout.setBackgroundDrawable(d);
        }
      });
      // Animates titles and rows appearing and disappearing as setUp refills the body.
      LayoutTransition layoutTransition = new LayoutTransition();
      contentLayout.setLayoutTransition(layoutTransition);
      ImageView footerView = new ImageView(ctx);
      footerView.setScaleType(ImageView.ScaleType.FIT_XY);
      Glide.with(getContext()).load(R.drawable.papel2_3_tex).into(footerView);

      cellMap = new HashMap<>();

      // Resets unit to the narrower-side percentage before setUp sizes the content; unitMax keeps
      // its earlier value.
      unit = this.getResources().getDisplayMetrics().widthPixels / 100f;

      //check for correct size of game area.

      if (unit > this.getResources().getDisplayMetrics().heightPixels / 100f) {
          unit = this.getResources().getDisplayMetrics().heightPixels / 100f;
      }

      // The body is filled before the three strips are added in top-to-bottom order: header, body,
      // footer.
      setUp(ctx);

      //paint in background
      this.addView(background);
      this.addView(contentLayout);
      this.addView(footerView);
  }

  private void centerLayout(LinearLayout message) {

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

      message.setLayoutParams(layoutParams);

  }

  /**
   * Builds one answer row and registers its views in cellMap. The row holds the name (28 units),
   * the answer (40) and the points (10), followed by an icon block chosen by the category.
   * mostWords strikes the answer and shows 0 points; count is the counter text used in the toggle
   * case.
   */
  private LinearLayout createRow(Context ctx, final Category category, final PlayerState player, final Card word, boolean mostWords, boolean hasTie, String count) {

      LinearLayout row = new LinearLayout(ctx);
      row.setOrientation(LinearLayout.HORIZONTAL);

      CellViews cell = new CellViews();

      AutoResizeTextView name = new AutoResizeTextView(ctx);
      name.setId(IdGenerator.nextId());
      name.setText(player.getNombre());
      name.setFreezesText(true);
      name.setGravity(Gravity.CENTER_VERTICAL);
      name.setMinTextSize(1);
      name.setMaxLines(2);

      name.setWidth((int) (28f * unit));
      name.setHeight(cellSize);

      name.setPadding((int) (2f * unit), (int) (1f * unit), 0, (int) (1f * unit));

      name.setTypeface(primaryTypeface);
      name.setTextColor(primaryColor);
      row.addView(name);

      AutoResizeTextView word_view = new AutoResizeTextView(ctx);
      word_view.setId(IdGenerator.nextId());
      word_view.setFreezesText(true);
      word_view.setText(word.getWord());

      word_view.setGravity(Gravity.CENTER_VERTICAL);
      word_view.setMinTextSize(10);
      word_view.setMaxLines(1);
      word_view.setTextSize(20);

      word_view.setWidth((int) (40f * unit));
      word_view.setHeight(cellSize);

      word_view.setPadding((int) (1f * unit), (int) (1f * unit), 0, (int) (1f * unit));

      word_view.setTypeface(secondaryTypeface);
      word_view.setTextColor(secondaryColor);

      if (mostWords) {
          word_view.setBackgroundDrawable(strikeDrawable);
      }

      row.addView(word_view);

      cell.answerView = word_view;

      // Base points are kept so updateCounts can recompute the shown score from the original
      // value.
      cell.count = word.getPoints();

      AutoResizeTextView counTv = new AutoResizeTextView(ctx);
      counTv.setId(IdGenerator.nextId());
      counTv.setFreezesText(true);
      counTv.setText(mostWords ? "0" : cell.count + "");
      counTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
      counTv.setMinTextSize(10);
      counTv.setMaxLines(1);

      counTv.setPadding(0, (int) (1f * unit), 0, (int) (1f * unit));
      counTv.setWidth((int) (10f * unit));
      counTv.setHeight(cellSize);

      counTv.setTypeface(primaryTypeface);
      counTv.setTextColor(primaryColor);

      row.addView(counTv);

      cell.countView = counTv;

      // Default icon for a scored answer; the toggle and official cases below may swap it.
      int resource = R.drawable.remove_84;

      //CASE: answer without an official category, playable.
      if (word.getCategory().getId() == null && cell.count > 0) {

          // Toggle case: the category has no id and the base points are positive.
          ImageView imageView = new ImageView(ctx);
          imageView.setId(IdGenerator.nextId());

          imageView.setPadding(0, -(int) (1f * unit), 0, -(int) (1f * unit));

          // Grey animation when the game has no recorded answer for this player and category,
          // solid icon when it does.
          if (!callbacks.getGame().wasAnswered(player, category)) {

              resource = R.drawable.remove_gray_gif;
          }

          Glide.with(getContext()).load(resource).into(imageView);

          // Each tap flips the recorded answer and the icon, fetching the icon from cellMap so it
          // targets the row from the latest rebuild. onToggle receives true when withdrawing and
          // false when recording.
          imageView.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {

                  //toggles the answer
                  if (callbacks.getGame().wasAnswered(player, category)) {

                      //withdraw
                      callbacks.getGame().recordAnswer(player, category, false);
                      //update icons accordingly
                      Glide.with(getContext()).load(R.drawable.remove_gray_gif).into(cellMap.get(cellKey(player.getId(), category)).iconView);
                      callbacks.onToggle(player.getId(), category, true);

                  } else {

                      callbacks.getGame().recordAnswer(player, category, true);
                      //update icons accordingly
                      Glide.with(getContext()).load(R.drawable.remove_84).into(cellMap.get(cellKey(player.getId(), category)).iconView);
                      callbacks.onToggle(player.getId(), category, false);
                  }

              }
          });

          row.addView(imageView);

          cell.iconView = imageView;
          // The toggle icon is 1.2 cells square; layout params exist only after row.addView, so
          // these lines must follow it.
          imageView.getLayoutParams().width = (int) (cellSize * 1.2);
          imageView.getLayoutParams().height = (int) (cellSize * 1.2);

          // Red counter, stored as cell.nameView, showing answers over majority; updateCounts
          // rewrites it and skips rows that have none.
          AutoResizeTextView nameView = new AutoResizeTextView(ctx);
          nameView.setId(IdGenerator.nextId());
          nameView.setFreezesText(true);
          nameView.setMinTextSize(4);
          nameView.setMaxLines(1);
          nameView.setText(count);

          nameView.setWidth((int) (14f * unit));
          nameView.setHeight(cellSize);
          nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

          nameView.setPadding(0, (int) (1f * unit), 0, (int) (1f * unit));

          nameView.setTypeface(primaryTypeface);
          nameView.setTextColor(Color.RED);

          row.addView(nameView);

          cell.nameView = nameView;


      }
      //end standard selector
      //CASE: answer in an official category
      else if (word.getCategory().getId() != null && !"".equals(word.getWord())) {

          ImageView imageView = new ImageView(ctx);
          imageView.setId(IdGenerator.nextId());
          imageView.setPadding(0, -(int) (1f * unit), 0, -(int) (1f * unit));

          // The icon follows the report outcome. Selected with positive points keeps remove_84, as
          // after accept; selected with zero points shows the tick, as after remove; anything else
          // shows the alert. Only unselected cards open the dialog on tap.
          if (!word.isSelected() || word.getPoints() <= 0) {

              if (word.isSelected() && word.getPoints() == 0) {
                  resource = R.drawable.tick_84;
              } else {
                  resource = R.drawable.alert_84;
              }
          }

          Glide.with(getContext()).load(resource).into(imageView);
          imageView.setOnClickListener(new ItemClickListener(this, word, player, category));

          row.addView(imageView);

          cell.iconView = imageView;
          imageView.getLayoutParams().width = cellSize;
          imageView.getLayoutParams().height = cellSize;
      }
      //CASE optionless icon
      else {

          // No-action case, such as a non-official answer with zero or negative points: an empty
          // image 14 units wide and one cell high fills the icon slot.
          ImageView imageView = new ImageView(ctx);
          imageView.setId(IdGenerator.nextId());

          row.addView(imageView);

          cell.iconView = imageView;
          imageView.getLayoutParams().width = (int) (unit * 14f);
          imageView.getLayoutParams().height = cellSize;
      }

      // One entry per player and category; a second row with the same key replaces the first in
      // the map.
      cellMap.put(cellKey(player.getId(), category), cell);

      return row;

  }

  private TextView createTitleView(Context ctx, Category category) {

      // Category heading 80 units wide and one cell high; the later colour and background calls
      // win, giving primary-colour text over the tiled underline.
      AutoResizeTextView category_view = new AutoResizeTextView(ctx);
      category_view.setId(IdGenerator.nextId());
      category_view.setText(category.getDescription());
      category_view.setGravity(Gravity.CENTER);

      category_view.setHeight(cellSize);
      category_view.setWidth((int) (80f * unit));
      category_view.setTextColor(Color.BLACK);
      category_view.setBackgroundColor(Color.TRANSPARENT);
      category_view.setTypeface(primaryTypeface);
      category_view.setTextColor(primaryColor);
      category_view.setMinTextSize(1);

      category_view.setBackgroundDrawable(underlineDrawable);

      return category_view;
  }

  private void playHintAnimation() {

      Log.d("rodando paja,  palabras", " " + answerCount);
      // Runs only when the last setUp built no answer rows.
      if (answerCount > 0) return;

      final ImageView hint = new ImageView(getContext());
      contentLayout.addView(hint);

      // The (int) cast applies to unit before multiplying: unit 10.8 gives 10 * 30 = 300 px, not
      // 324.
      hint.getLayoutParams().width = (int) unit * 30;
      hint.getLayoutParams().height = (int) unit * 30;

      Glide.with(getContext()).load(R.drawable.paja).into(hint);

      AnimationSet set = new AnimationSet(true);
      set.setInterpolator(new LinearInterpolator());

      // The fade waits 2600 ms and lasts 400 ms, so it ends with the 3000 ms spin-translate. The
      // listener then hides the image, which stays in the body until the next refresh clears it.
      final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
      animation.setDuration(400);
      animation.setStartOffset(2600);

      set.addAnimation(animation);

      final Animation pajaAnimation = new SpinTranslateAnimation(unit * 100, 0, hint.getTop(), hint.getTop(), unit * 30, unit * 30);

      pajaAnimation.setDuration(3000);

      set.addAnimation(pajaAnimation);

      set.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              hint.setVisibility(INVISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });

      hint.startAnimation(set);

  }

  private void applyMargins(View view, int top) {

      // Replaces the view's params with wrap-content, centred, with the given top margin and a
      // 2-unit bottom margin.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, top, 0, (int) (unit * 2f));
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

      view.setLayoutParams(layoutParams);

  }

  //computes how many points are retained from an answer, given how many gave it and the majority.
  public int adjustedCount(int points, int count, int max) {


      // Each giver costs points/max of the value, rounded up: points 10, count 2, max 4 gives 10 -
      // ceil(5.0) = 5, and count 3, max 3 gives 0. count 0 keeps all points, and the result never
      // drops below 0. With max 0 and a nonzero count, the float division yields infinity, the
      // cast gives Integer.MAX_VALUE and the clamp returns 0.
      return Math.max(count != 0 ? (points - (int) Math.ceil((((float) points / (float) max) * count))) : points, 0);

  }

  public void refresh() {

      // Clears the body and rebuilds it; the constructor's own setUp call does not count toward
      // refreshCount.
      contentLayout.removeAllViews();
      setUp(getContext());
      if (refreshCount++ > 0) {
          playHintAnimation();
      }

      // Callers are notified after every rebuild.
      callbacks.onRefreshed();
  }

  public void updateCounts(PlayerState player, Category category, int count) {

      // answers is read before the guards; a player with no id, a missing cell or a cell without a
      // counter view (only toggle rows have one) is left untouched.
      int answers = player.countAnswers(category);

      if (player.getId() == null) {
          return;
      }

      //Lookup the cell
      if (cellMap.get(cellKey(player.getId(), category)) == null) {
          return;
      }

      if (cellMap.get(cellKey(player.getId(), category)).nameView == null) {
          return;
      }

      // The counter shows answers over the given count, for example 2/3.
      cellMap.get(cellKey(player.getId(), category)).nameView.setText(formatCounter(count, answers));

      CellViews cell = cellMap.get(cellKey(player.getId(), category));

      if (cell != null && answers >= 1) {

          // count serves as the majority here: base 10, answers 1, count 2 shows 10 - ceil(5.0) =
          // 5, while answers 2 shows 0 and adds the strike.
          int adjustedCount = adjustedCount(cell.count, answers, count);
          if (adjustedCount == 0) {
              cell.answerView.setBackgroundDrawable(strikeDrawable);
          }

          cell.countView.setText(adjustedCount + "");
      } else if (cell.answerView != null && answers == 0) {
          //unstrike
          cell.answerView.setBackgroundColor(Color.TRANSPARENT);
          // No answers recorded: the strike is removed and the base points come back.
          cell.countView.setText(cell.count + "");
      }
  }

  public void setUp(Context ctx) {

      // The title goes first; the body was emptied by refresh or is new in the constructor.
      AutoResizeTextView tv = new AutoResizeTextView(ctx);
      tv.setId(IdGenerator.nextId());
      tv.setText(R.string.revision_titulo);
      tv.setGravity(Gravity.CENTER);
      tv.setHeight((int) (unit * 15f));
      tv.setBackgroundColor(Color.TRANSPARENT);
      tv.setTypeface(primaryTypeface);
      tv.setTextColor(primaryColor);
      tv.setMinTextSize(1);

      contentLayout.addView(tv);

      // The confirm view is created once and re-added on each rebuild, so a listener set through
      // setOnCLickClose survives refreshes; every rebuild hides it again.
      if (messageView == null) {
          messageView = new ConfirmView(ctx);
      }
      messageView.setMensaje(getResources().getString(R.string.abandonar_sala));
      messageView.setVisibility(GONE);
      contentLayout.addView(messageView);

      // The cast holds because addView into the LinearLayout body just gave it LinearLayout
      // params.
      LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) messageView.getLayoutParams());
      params.gravity = Gravity.CENTER;
      messageView.setLayoutParams(params);

      // Rows are only built while the game is waiting; otherwise a single in-review text replaces
      // them, and cellMap keeps its old entries.
      if (callbacks.getGame() != null && callbacks.getGame().isWaiting()) {

          cellMap.clear();

          final List<Category> categories = callbacks.getGame().getCategories();
          final Collection<PlayerState> players = callbacks.getGame().getActivePlayers();
          // mayor is the majority that shouldMark uses at build time and the counter's
          // denominator.
          int mayor = callbacks.getGame().getMajority();

          answerCount = 0;
          gameCode = callbacks.getGame().getUsedWord();

          for (Category category : categories) {

              //check there are valid answers
              boolean hasAnswers = false;

              // A category is shown if any player has a non-null, non-empty answer for it.
              for (PlayerState player : players) {

                  final Card c = player.wordsByCategory.get(category);

                  if (c != null && !"".equals(c.getWord())) {
                      hasAnswers = true;
                      break;
                  }
              }

              if (!hasAnswers) {
                  continue;
              }

              final TextView txt_categoria_t = createTitleView(ctx, category);
              contentLayout.addView(txt_categoria_t);
              // 12-unit gap above each title.
              applyMargins(txt_categoria_t, (int) (unit * 12f));

              group = new LinearLayout(ctx);
              group.setOrientation(LinearLayout.VERTICAL);

              for (PlayerState to : players) {

                  final Card word = to.wordsByCategory.get(category);
                  // Players with no answer in this category get no row.
                  if (word == null || "".equals(word.getWord())) {
                      continue;
                  }

                  int answers = to.countAnswers(category);
                  String myCount = formatCounter(mayor, answers);

                  // Rows at or past the majority start struck with 0 points; updateCounts can
                  // change this later.
                  LinearLayout row = createRow(ctx, category, to, word, shouldMark(mayor, answers), callbacks.getGame().hasTie(to, category, players), myCount);
                  group.addView(row);

                  // Feeds playHintAnimation, which only runs when no row was built.
                  answerCount++;

              }

              contentLayout.addView(group);
              centerLayout(group);
          }
      } else {

          AutoResizeTextView finTxt = new AutoResizeTextView(ctx);
          finTxt.setId(IdGenerator.nextId());
          finTxt.setText(R.string.revisando);
          finTxt.setGravity(Gravity.CENTER);
          finTxt.setHeight((int) (unit * 12f));
          finTxt.setBackgroundColor(Color.TRANSPARENT);
          finTxt.setTypeface(primaryTypeface);
          finTxt.setTextColor(secondaryColor);
          finTxt.setMinTextSize(1);

          contentLayout.addView(finTxt);
      }

  }

  private String formatCounter(int mayor, int count) {

      // Gives answers/majority, so count 2 and mayor 3 give 2/3; a zero or negative count gives a
      // single ideographic space (U+3000).
      String myCount = count > 0 ? count + "/" + mayor : "\u3000";

      return myCount;
  }

  final String cellKey(final Integer player, final Category category) {

      // Concatenates player id, category id and description with no separator: player 7, id null
      // and description Animals give 7nullAnimals.
      return "" + player + category.getId() + category.getDescription();
  }

  private boolean shouldMark(int mayor, int wordCount) {
      // Majority 0 marks only a lone answer. Otherwise a row is marked when its answers reach the
      // majority: mayor 3 with 3 answers is true, with 2 false. A negative mayor never marks.
      if (mayor == 0 && wordCount == 1) {
          return true;
      }
      if (mayor > 0 && wordCount >= mayor) {
          return true;
      }

      return false;
  }

  public void dismissMessage() {

      // Calls show on the confirm view; the next setUp hides it again.
      messageView.show();
  }

  public interface OficialListener {
      /**
       * status is true after a remove outcome and false after an accept, as sent by
       * DialogResultCallback.
       */
      public void onItemChanged(Card card, boolean status);

      /**
       * Called by ItemClickListener when an official icon is tapped while reportable is false.
       */
      void onNotReportable();
  }

  public interface GameCallbacks {

      /**
       * Called by the toggle icons with the answer state from before the tap.
       */
      public void onToggle(Integer target, Category category, boolean isAnswered);

      /**
       * May return null; setUp and the panel check for that before reading the waiting state.
       */
      GameManager getGame();

      /**
       * Fired by the panel's next button.
       */
      public void onNext();

      /**
       * Fired at the end of every refresh.
       */
      void onRefreshed();
  }

  public void setOficialListener(OficialListener oficialListener) {
      this.oficialListener = oficialListener;
  }

  public void setOnCLickClose(OnClickListener onCLickClose) {
      // messageView exists once the constructor's setUp has run, so this may be called any time
      // after construction.
      messageView.setOnClickOk(onCLickClose);
  }

  public void setReportable(boolean reportable) {
      // reportable starts false, so official icons report onNotReportable until this is set to
      // true.
      this.reportable = reportable;
  }

}
