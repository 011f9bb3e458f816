/*
 * Spinner adapter over ClinicHospital entries where the last entry acts as a hint. getCount hides
 * that entry from the dropdown, while getView paints the entry at the last index grey so the
 * closed spinner shows it as a prompt. Both views show each entry's name parsed as HTML.
 * clinicHospitalList is assigned only by the constructors that take a list, and both views read
 * it.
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
import obbeno.sn.data.com.appbuilder.models.ClinicHospital;

public class SpinnerWithHintAdapter extends ArrayAdapter<ClinicHospital>
{

    private List<ClinicHospital> clinicHospitalList;

    public SpinnerWithHintAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    public SpinnerWithHintAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public SpinnerWithHintAdapter(Context context, int resource, List<ClinicHospital> clinicHospitalList)
    {
        super(context, resource, clinicHospitalList);
        this.clinicHospitalList = clinicHospitalList;
    }

    public SpinnerWithHintAdapter(Context context, int resource, int textViewResourceId, List<ClinicHospital> clinicHospitalList)
    {
        super(context, resource, textViewResourceId, clinicHospitalList);
        this.clinicHospitalList = clinicHospitalList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        AppCompatTextView tvClinicName = (AppCompatTextView)view.findViewById(android.R.id.text1);

        // The hint is found by comparing against the full list size rather than getCount, so with
        // four clinics plus a hint, position 4 turns grey.
        if(position == (clinicHospitalList.size() - 1))
            tvClinicName.setTextColor(Color.parseColor("#9f9f9f")); //Hint color
        else
            tvClinicName.setTextColor(getContext().getResources().getColor(R.color.text_dark));

        // This replaces the superclass text, which comes from the entry's toString, with the name
        // field rendered from HTML.
        tvClinicName.setText(Html.fromHtml(clinicHospitalList.get(position).getName()));
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getDropDownView(position, convertView, parent);
        AppCompatTextView tvClinicName = (AppCompatTextView)view.findViewById(android.R.id.text1);
        tvClinicName.setText(Html.fromHtml(clinicHospitalList.get(position).getName()));
        return view;
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();
        // With a hint appended, five entries report 4 rows, so the hint never appears in the
        // dropdown, and an empty list stays at 0.
        return count>0 ? count-1 : count;
    }
}
