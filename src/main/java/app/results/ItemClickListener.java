/*
 * Opens a report dialog when the icon of an official-category answer is tapped, wrapping the card
 * in a new Table; the DialogResultCallback it attaches reads this listener's fields to find and
 * update the same row.
 */
package app.results;

import android.view.View;

import app.game.Card;
import app.game.PlayerState;
import app.model.Category;
import app.model.Table;
import app.wordreport.ReportWordDialog;

class ItemClickListener implements View.OnClickListener {
  final RoundResultsView roundResultsView;
  final Card word;
  final PlayerState player;
  final Category category;

  @Override
  public void onClick(View view) {

    if (!roundResultsView.reportable) {
      roundResultsView.oficialListener.onNotReportable();
      return;
    }

    // A selected card, such as one marked by a remove or accept outcome, opens no dialog.
    if (word.isSelected()) return;

    final ReportWordDialog dialog = new ReportWordDialog(roundResultsView.getContext(), new Table(word));
    dialog.setListener(new DialogResultCallback(this));
    dialog.show();
  }

  ItemClickListener(RoundResultsView roundResultsView, Card word, PlayerState player, Category category) {
    this.roundResultsView = roundResultsView;
    this.word = word;
    this.player = player;
    this.category = category;
  }
}
