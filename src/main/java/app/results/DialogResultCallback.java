/*
 * Reacts to the outcome of a report dialog opened from a result row. Each outcome swaps the row's
 * icon, which it finds through the owning view's cellMap using the same player-and-category key
 * the row was stored under. Remove and accept also mark the table finished and the card selected,
 * so the row ignores later taps. They then report the card to the official listener, with true for
 * remove and false for accept.
 */
package app.results;

import com.bumptech.glide.Glide;
import app.model.Table;
import app.wordreport.ReportWordDialog;

import com.lannenia.valdelia.R;

class DialogResultCallback implements ReportWordDialog.ReportActionListener {
  final ItemClickListener itemClickListener;

  @Override
  public void onReviewed(Table table) {

    // Reviewed only changes the icon to the alert; the card stays unselected, so tapping the row
    // can open a new dialog.
    Glide.with(this.itemClickListener.roundResultsView.getContext()).load(R.drawable.alert_84).into(itemClickListener.roundResultsView.cellMap.get(itemClickListener.roundResultsView.cellKey(itemClickListener.player.getId(), itemClickListener.category)).iconView);

  }

  @Override
  public void onRemove(Table table) {
    Glide.with(this.itemClickListener.roundResultsView.getContext()).load(R.drawable.tick_84).into(itemClickListener.roundResultsView.cellMap.get(itemClickListener.roundResultsView.cellKey(itemClickListener.player.getId(), itemClickListener.category)).iconView);
    table.setFinished(true);
    itemClickListener.word.setSelected(true);

    if (itemClickListener.roundResultsView.callbacks != null)
      itemClickListener.roundResultsView.oficialListener.onItemChanged(itemClickListener.word, true);
  }

  @Override
  public void onAccept(Table table) {
    Glide.with(this.itemClickListener.roundResultsView.getContext()).load(R.drawable.remove_84).into(itemClickListener.roundResultsView.cellMap.get(itemClickListener.roundResultsView.cellKey(itemClickListener.player.getId(), itemClickListener.category)).iconView);
    table.setFinished(true);
    itemClickListener.word.setSelected(true);

    if (itemClickListener.roundResultsView.callbacks != null)
      itemClickListener.roundResultsView.oficialListener.onItemChanged(itemClickListener.word, false);
  }

  DialogResultCallback(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }
}
