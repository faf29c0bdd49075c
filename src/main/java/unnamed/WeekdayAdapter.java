/*
 * Adapter giving one header TextView per weekday, ordered from firstDayOfWeek and wrapping past
 * the last day. getItem and getView both take position plus firstDayOfWeek and subtract dayCount
 * when the sum exceeds it. getView sets the shared Calendar to that weekday, shows its name in the
 * resources' locale, and puts the full name in the default locale into the content description.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public final class WeekdayAdapter extends BaseAdapter {
    public static final int displayNameStyle;

    static {
        int style;
        // Calendar style 4 is NARROW_FORMAT on API 26 and later; 1 is SHORT_FORMAT below that.
        if (Build.VERSION.SDK_INT >= 26) {
            style = 4;
        } else {
            style = 1;
        }
        displayNameStyle = style;
    }

    /**
     * One Calendar shared by every getView call and mutated by each.
     */
    public final Calendar calendar = CalendarUtils.calendarOf(null);
    /**
     * Field 7 is Calendar.DAY_OF_WEEK, so this is the largest weekday number, 7 for a Gregorian
     * calendar.
     */
    public final int dayCount = calendar.getMaximum(7);
    public final int firstDayOfWeek;

    public WeekdayAdapter() {
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    /**
     * Takes Calendar weekday numbering, where SUNDAY is 1.
     */
    public WeekdayAdapter(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public final int getCount() {
        return this.dayCount;
    }

    @Override
    public final Object getItem(int position) {
        Integer result;
        // Positions at or past dayCount have no item and give null.
        if (position >= this.dayCount) {
            result = null;
        } else {
            // With Monday (2) first and dayCount 7, position 6 gives 8, which wraps to 1 (Sunday).
            int day = position + this.firstDayOfWeek;
            if (day > this.dayCount) {
                result = day - this.dayCount;
            } else {
                result = day;
            }
        }
        return result;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TextView result = (TextView) view;
        LayoutInflater inflater;

        // A recycled view is reused as is; otherwise the header layout is inflated, and either way
        // it must be a TextView.
        if (view == null) {
            inflater = LayoutInflater.from(parent.getContext());
            result = (TextView) inflater.inflate(R.layout.mtrl_calendar_day_of_week, parent, false);
        }

        int dayIndex = position + this.firstDayOfWeek;
        int weekday = dayIndex > this.dayCount ? dayIndex - this.dayCount : dayIndex;

        Calendar calendar = this.calendar;
        calendar.set(7, weekday);

        Resources resources = result.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;

        String displayName = calendar.getDisplayName(7, displayNameStyle, locale);
        result.setText(displayName);

        Context context = parent.getContext();
        String format = context.getString(R.string.mtrl_picker_day_of_week_column_header);

        Locale defaultLocale = Locale.getDefault();
        // Style 2 is Calendar.LONG, so the description uses the full weekday name in the default
        // locale, unlike the visible label.
        String contentDescription = calendar.getDisplayName(7, 2, defaultLocale);

        String description = String.format(format, contentDescription);
        result.setContentDescription(description);

        return result;
    }
}
