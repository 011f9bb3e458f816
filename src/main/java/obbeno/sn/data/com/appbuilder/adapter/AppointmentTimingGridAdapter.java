/*
 * Backs a RecyclerView grid of appointment time strings and allows a single selection.
 * selectedItemPosition holds the index of the chosen item, or -1 for none. Taps in a view holder
 * move the selection and refresh the old and new rows, and onBindViewHolder marks the selected row
 * as activated. The list is held by reference and the delete methods edit it in place without
 * notifying the adapter.
 */
package obbeno.sn.data.com.appbuilder.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import obbeno.sn.data.com.appbuilder.R;

public class AppointmentTimingGridAdapter extends RecyclerView.Adapter<AppointmentTimingGridAdapter.RecyclerViewHolder> {
    private final String TAG = AppointmentTimingGridAdapter.class.getSimpleName();

    private List<String> appointmentTimingList;
    /**
     * -1 means nothing is selected; any other value is an index into appointmentTimingList.
     */
    private int selectedItemPosition = -1;

    public AppointmentTimingGridAdapter() {
    }

    public AppointmentTimingGridAdapter(List<String> appointmentTimingList) {
        this.appointmentTimingList = appointmentTimingList;
    }

    /**
     * The selection is reset because an old index has no meaning in the new list; no notify call
     * is made here.
     */
    public void setAppointmentTimingList(List<String> appointmentTimingList) {
        this.appointmentTimingList = appointmentTimingList;
        selectedItemPosition = -1;
    }

    /**
     * The size check skips an empty or null list; an index outside the list still makes
     * List.remove throw.
     */
    public void deleteAppointmentTiming(int position) {
        if (appointmentTimingList != null && appointmentTimingList.size() > 0)
            appointmentTimingList.remove(position);
    }

    /**
     * The selection is cleared only when the list had items to remove.
     */
    public void deleteAllAppointmentTimings() {
        if (appointmentTimingList != null && appointmentTimingList.size() > 0) {
            appointmentTimingList.clear();
            selectedItemPosition = -1;
        }
    }

    public String getSelectedItem() {
        // Returns null when nothing is selected, otherwise the time string at the selected index.
        return selectedItemPosition >= 0 ? appointmentTimingList.get(selectedItemPosition) : null;
    }

    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
        // Rebinds every row, so the previously highlighted row is cleared as well.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: parent--->" + parent + ", viewType--->" + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_choose_timing_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: holder--->" + holder + ", position--->" + position);
        holder.tvChooseTimingItem.setText(appointmentTimingList.get(position));
        // The activated state is set in both branches because holders are recycled, and a reused
        // view would otherwise keep another row's highlight.
        if (position == selectedItemPosition) {
            holder.tvChooseTimingItem.setActivated(true);
        } else {
            holder.tvChooseTimingItem.setActivated(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never called on it.
        return appointmentTimingList == null ? 0 : appointmentTimingList.size();
    }

    public List<String> getAppointmentTimingList() {
        return appointmentTimingList;
    }

    //region ::: View Holder

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView tvChooseTimingItem;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            initItems();
        }

        private void initItems() {
            tvChooseTimingItem = (AppCompatTextView) itemView.findViewById(R.id.tvChooseTimingItem);
            // Only the text view takes clicks, not the whole item view.
            tvChooseTimingItem.setOnClickListener(RecyclerViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // The position in the list, which the selection indexes; a row being removed has none.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The old row is refreshed to drop its highlight, then the new one; for example, with
            // 2 selected, tapping 5 rebinds rows 2 and 5.
            if (selectedItemPosition >= 0) {
                AppointmentTimingGridAdapter.this.notifyItemChanged(selectedItemPosition);
            }
            selectedItemPosition = position;
            AppointmentTimingGridAdapter.this.notifyItemChanged(selectedItemPosition);
        }
    }
    //end region
}
