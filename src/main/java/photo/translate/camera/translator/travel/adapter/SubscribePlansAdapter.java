/*
 * Lists subscription plans in the order they are added and marks the checked one with a different
 * background. Binding turns the plan's cost period and trial period, parsed with Period, into
 * readable text such as "1 month" or "7 days". A tap hands the plan to the ClickListener and then
 * redraws every row, so any checked state the listener changed is shown. add and addAll do not
 * notify the RecyclerView, so the caller must do so after adding.
 */
package photo.translate.camera.translator.travel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.SubscribeItem;
import photo.translate.camera.translator.travel.utils.Period;

public class SubscribePlansAdapter extends RecyclerView.Adapter<SubscribePlansAdapter.ViewHolder> {

  /**
   * Plain list in insertion order; nothing here sorts or removes duplicates.
   */
  private ArrayList<SubscribeItem> subscribeItemArrayList;
  private ClickListener clickListener;
  private final Context context;
  private final LayoutInflater inflater;

  public SubscribePlansAdapter(Context context, ClickListener clickListener) {
    this.context = context;
    this.clickListener = clickListener;
    inflater = LayoutInflater.from(context);
    subscribeItemArrayList = new ArrayList<>();
  }

  @NonNull
  @Override
  public SubscribePlansAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.subscribe_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final SubscribePlansAdapter.ViewHolder holder, int position) {
    SubscribeItem item = subscribeItemArrayList.get(position);

    // Both branches set a background, because a recycled holder may still carry the other one.
    if (item.isChecked()) {
      holder.pView.setBackgroundResource(R.drawable.subscribe_item_sel);
    } else {
      holder.pView.setBackgroundResource(R.drawable.subscribe_item_def);
    }

    String costPeriod = item.getPeriod();
    String trialPeriod = item.getTrialPeriod();

    // Months take priority, then years, then days. Months 3 and years 1 give "3 month", months 0
    // and years 1 give "1 year", and months and years both 0 with days 7 give "7 days".
    try {
      Period period = Period.parse(costPeriod);
      costPeriod = period.getMonths() + " month";
      if (period.getMonths() == 0 && period.getYears() > 0) {
        costPeriod = period.getYears() + " year";
      }
      if (period.getMonths() == 0 && period.getYears() == 0) {
        costPeriod = period.getDays() + " days";
      }
      // Parsed only if the cost period parsed. If either parse throws, that string and any not yet
      // reached are shown as stored.
      period = Period.parse(trialPeriod);
      trialPeriod = period.getMonths() + " month";
      if (period.getMonths() == 0 && period.getYears() > 0) {
        trialPeriod = period.getYears() + " year";
      }
      if (period.getMonths() == 0 && period.getYears() == 0) {
        trialPeriod = period.getDays() + " days";
      }
    } catch (Period.DateTimeParseException e) {
      e.printStackTrace();
    }

    // Adds a separator so the cost reads e.g. "4.99 / 1 month"; an empty or null period gets no
    // separator.
    if (!TextUtils.isEmpty(costPeriod)) {
      costPeriod = " / " + costPeriod;
    }

    holder.subItemCaption.setText(item.getTitle());
    holder.subItemCost.setText(item.getCost());
    holder.subItemCostPeriod.setText(costPeriod);
    holder.subItemTrialPeriod.setText(trialPeriod);
  }

  @Override
  public int getItemCount() {
    return subscribeItemArrayList.size();
  }

  public void addAll(Collection<SubscribeItem> itemCollection) {
    subscribeItemArrayList.addAll(itemCollection);
  }

  public void add(SubscribeItem item) {
    subscribeItemArrayList.add(item);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    View pView;

    TextView subItemCaption;
    TextView subItemCost;
    TextView subItemCostPeriod;
    TextView subItemTrialPeriod;

    ViewHolder(View itemView) {
      super(itemView);

      pView = itemView;
      subItemCaption = itemView.findViewById(R.id.subItemCaption);
      subItemCost = itemView.findViewById(R.id.subItemCost);
      subItemCostPeriod = itemView.findViewById(R.id.subItemCostPeriod);
      subItemTrialPeriod = itemView.findViewById(R.id.subItemTrialPeriod);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition can be NO_POSITION (-1); the range check below covers it along with
          // stale indexes.
          int index = getAdapterPosition();

          if (clickListener != null) {
            if (index >= 0 && index < subscribeItemArrayList.size()) {
              SubscribeItem item = subscribeItemArrayList.get(index);

              clickListener.onClick(item);
              // Redraws all rows after the listener runs, since it may change which plan is
              // checked.
              notifyDataSetChanged();
            }
          }
        }
      });
    }
  }

  public interface ClickListener {

    void onClick(SubscribeItem item);
  }
}
