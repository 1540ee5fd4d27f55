/*
 * Lists years for a MaterialCalendar in a recycler. The item count is calendar.Z.f, and position i
 * shows calendar.Z.a.c plus i.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialCalendar;
import com.talviro.pgnviewer.R;

import java.util.Locale;

public final class YearAdapter extends RecyclerAdapter {

	public final MaterialCalendar calendar;

	public YearAdapter(MaterialCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final int getItemCount() {
		return this.calendar.Z.f;
	}

	@Override
	public final void onBindViewHolder(ViewHolder viewHolder, int i) {
		final YearViewHolder viewHolder2 = (YearViewHolder) viewHolder;
		MaterialCalendar calendar = this.calendar;
		int year = calendar.Z.a.c + i;
		TextView yearTv = viewHolder2.textView;
		// Formatting with the default locale renders the year in the user's digits.
		yearTv.setText(String.format(Locale.getDefault(), "%d", year));
		Context context = yearTv.getContext();
		// Field 1 of a Calendar is YEAR. Today's year gets the current-year description and every
		// other year gets the generic one, each filled in with the year.
		yearTv.setContentDescription(CalendarUtils.getTodayCalendar().get(1) == year ? String
				.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description), year) : String
				.format(context.getString(R.string.mtrl_picker_navigate_to_year_description), year));
		ChessUiHelper styles = calendar.c0;
		if (CalendarUtils.getTodayCalendar().get(1) == year) {
			Object currentYearStyle = styles.state;
		} else {
			Object yearStyle = styles.target;
		}

		throw null;
	}

}
