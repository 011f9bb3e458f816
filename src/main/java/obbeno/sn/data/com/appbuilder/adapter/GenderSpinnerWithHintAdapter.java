/*
 * Spinner adapter over strings where the last list entry acts as a hint: getCount hides that entry
 * from the dropdown, while getView paints the entry at the last index grey so the closed spinner
 * shows it as a prompt. Both views replace the row text with the entry parsed as HTML. genderList
 * is assigned only by the constructors that take a list, and both views read it.
 */
package obbeno.sn.data.com.appbuilder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import obbeno.sn.data.com.appbuilder.R;

public class GenderSpinnerWithHintAdapter extends ArrayAdapter<String>
{

    private List<String> genderList;

    public GenderSpinnerWithHintAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    public GenderSpinnerWithHintAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public GenderSpinnerWithHintAdapter(Context context, int resource, List<String> genderList)
    {
        super(context, resource, genderList);
        this.genderList = genderList;
    }

    public GenderSpinnerWithHintAdapter(Context context, int resource, int textViewResourceId, List<String> genderList)
    {
        super(context, resource, textViewResourceId, genderList);
        this.genderList = genderList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        AppCompatTextView tvGender = (AppCompatTextView)view.findViewById(android.R.id.text1);

        // The test uses the full list size, not getCount, so with three entries position 2 is the
        // grey hint and positions 0 and 1 use the dark colour.
        if(position == (genderList.size() - 1))
            tvGender.setTextColor(Color.parseColor("#9f9f9f")); //Hint color
        else
            tvGender.setTextColor(getContext().getResources().getColor(R.color.text_dark));

        // This overwrites the text the superclass set, so markup in an entry is rendered rather
        // than shown literally.
        tvGender.setText(Html.fromHtml(genderList.get(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getDropDownView(position, convertView, parent);
        AppCompatTextView tvGender = (AppCompatTextView)view.findViewById(android.R.id.text1);
        tvGender.setText(Html.fromHtml(genderList.get(position)));
        return view;
    }

    @Override
    public int getCount()
    {
        // Removing one from the count keeps the hint out of the dropdown: three entries give 2
        // rows, and an empty list stays at 0 instead of going to -1.
        int count = super.getCount();
        return count>0 ? count-1 : count;
    }
}
