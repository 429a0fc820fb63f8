/*
 * Static helpers that let activities work with their views by resource id: each setter or listener
 * helper looks the view up with findViewById, casts it to the widget type it needs, and does
 * nothing when the id is not found in the current layout. Alongside these sit resource and
 * intent-extra readers, tab builders, count-label formatters, and adapter helpers that first
 * install an empty ArrayAdapter subclass by reflection and later refill it. The file and URL
 * openers hand content to other apps with ACTION_VIEW, and the URL opener also opens the next
 * finished download.
 */
package onix.ep.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppression covers the deprecated Resources.getDrawable(int) and View.setBackgroundDrawable
 * calls used below.
 */
@SuppressWarnings("deprecation")
public class UIHelper {

    public static String getResourceString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getResourceInteger(Context context, int id) {
        return context.getResources().getInteger(id);
    }

    /**
     * Despite the name, this shows a modal dialog with a single OK button from R.string._ok, not a
     * toast; it goes through showDialogMessage, so the same non-cancelable rules apply.
     */
    public static void showToast(Context context, String message) {
        showDialogMessage(context, message,
                context.getResources().getString(R.string._ok));
    }

    public static void showToast(Context context, int resourceId) {
        String message = getResourceString(context, resourceId);
        showToast(context, message);
    }

    public static void showDialogMessage(Context context, String message,
            String button) {
        // setCancelable(false) means back or an outside tap cannot dismiss it, so the button is
        // the only way out; its empty listener relies on the default dismiss that follows any
        // button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void restartActivity(Activity activity) {
        // The same Intent object is reused, so any extras the activity was started with reach the
        // new instance; finish() only schedules destruction, so startActivity still runs on a live
        // activity.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    public static <T extends Activity> void createEventClick(Activity activity,
            final int controlId, final Class<T> type) {
        UIHelper.createEventClick(activity, controlId, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the clicked view's context to start the target, so no result comes back;
                // compare createEventClickResult, which needs the activity itself.
                UIHelper.openActivity(view.getContext(), type);
            }
        });
    }

    public static <T extends Activity> void createEventClickResult(
            final Activity activity, final int controlId, final Class<T> type,
            final int requestCode) {
        UIHelper.createEventClick(activity, controlId, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured activity, not the view's context, must start the target so that the
                // result reaches this activity's onActivityResult with the given requestCode.
                UIHelper.openActivityResult(activity, type, requestCode);
            }
        });
    }

    public static <T extends Activity> void openActivity(Context context,
            Class<T> type) {
        Intent intent = new Intent(context, type);
        context.startActivity(intent);
    }

    public static int getIntentExtraInt(Intent intent, String extra) {
        // Checking hasExtra first means a missing key yields 0 here, false, an empty string or
        // null below; callers cannot tell a stored 0 or false from an absent one.
        if (intent.hasExtra(extra)) {
            return intent.getIntExtra(extra, 0);
        }
        return 0;
    }

    public static boolean getIntentExtraBoolean(Intent intent, String extra) {
        if (intent.hasExtra(extra)) {
            return intent.getBooleanExtra(extra, false);
        }
        return false;
    }

    public static String getIntentExtraString(Intent intent, String extra) {
        if (intent.hasExtra(extra)) {
            return intent.getStringExtra(extra);
        }
        // A missing string extra gives an empty string, whereas a missing array extra below gives
        // null, so callers must null-check only the array.
        return "";
    }

    public static String[] getIntentExtraStringArray(Intent intent, String extra) {
        if (intent.hasExtra(extra)) {
            return intent.getStringArrayExtra(extra);
        }
        return null;
    }

    // get value from activity result and set for control
    // use UIHelper.getIntentExtra... functions to get value from intent
    public static <T extends Activity> void openActivityResult(
            Activity activity, Class<T> type, int requestCode) {
        Intent intent = new Intent(activity, type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void createEventClick(Activity activity, int controlId,
            OnClickListener onClickListener) {
        // Every id-based helper from here on follows this pattern: when the id is not in the
        // current layout the call is silently skipped, but a found view of the wrong class throws
        // ClassCastException at the cast.
        View control = activity.findViewById(controlId);
        if (control != null) {
            control.setOnClickListener(onClickListener);
        }
    }

    public static void createTextWatcher(Activity activity, int controlId,
            TextWatcher watcher) {
        EditText control = (EditText) activity.findViewById(controlId);
        if (control != null) {
            control.addTextChangedListener(watcher);
        }
    }

    public static void createItemSelectedListener(Activity activity,
            int controlId, OnItemSelectedListener listener) {
        AdapterView<?> control = (AdapterView<?>) activity
                .findViewById(controlId);
        if (control != null) {
            control.setOnItemSelectedListener(listener);
        }
    }

    public static void createCheckedChangeListener(Activity activity,
            int controlId, OnCheckedChangeListener listener) {
        CheckBox control = (CheckBox) activity.findViewById(controlId);
        if (control != null) {
            control.setOnCheckedChangeListener(listener);
        }
    }

    public static void createFocusChangeListener(Activity activity,
            int controlId, OnFocusChangeListener listener) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            control.setOnFocusChangeListener(listener);
        }
    }

    public static void addTab(TabHost tabHost, int layoutId, String tag,
            int textId) {
        TabSpec tabSpec = tabHost.newTabSpec(tag);
        // The int overload of setContent takes the id of a view already inside the TabHost's
        // content frame; the tag identifies the tab for later lookups by tag.
        tabSpec.setContent(layoutId);
        tabSpec.setIndicator(tabHost.getResources().getString(textId));
        tabHost.addTab(tabSpec);
    }

    public static void addTab(TabHost tabHost, int layoutId, String tag,
            int textId, int iconId) {
        TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setContent(layoutId);
        tabSpec.setIndicator(tabHost.getResources().getString(textId),
                tabHost.getResources().getDrawable(iconId));
        tabHost.addTab(tabSpec);
    }

    public static void addTab(TabHost tabHost, int layoutId, String tag,
            String text, int iconId) {
        TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setContent(layoutId);
        tabSpec.setIndicator(text, tabHost.getResources().getDrawable(iconId));
        tabHost.addTab(tabSpec);
    }

    public static void setEnableControl(Activity activity, int controlId,
            boolean enable) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            // Enabled and clickable are set together so both flags stay in step for the view.
            control.setEnabled(enable);
            control.setClickable(enable);
        }
    }

    public static void setVisibleControl(Activity activity, int controlId,
            int state) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            // state is passed straight to setVisibility, so it must be one of View.VISIBLE,
            // INVISIBLE or GONE.
            control.setVisibility(state);
        }
    }

    public static void setImageResource(Activity activity, int controlId,
            int imageId) {
        ImageButton control = (ImageButton) activity.findViewById(controlId);
        if (control != null) {
            control.setImageResource(imageId);
        }
    }

    public static void setTextColorForTextView(Activity activity,
            int controlId, int color) {
        TextView textControl = (TextView) activity.findViewById(controlId);
        if (textControl != null) {
            textControl.setTextColor(color);
        }
    }

    public static void setTextColorResourceForTextView(Activity activity,
            int controlId, int textColorId) {
        TextView textControl = (TextView) activity.findViewById(controlId);
        if (textControl != null) {
            // The id is read with getInteger, so it must name an integer resource whose value is
            // used as the ARGB color.
            textControl.setTextColor(getResourceInteger(activity, textColorId));
        }
    }

    public static void setImageDrawableForImageView(Activity activity,
            int controlId, int drawableId) {
        ImageView imageControl = (ImageView) activity.findViewById(controlId);
        if (imageControl != null) {
            imageControl
                    .setImageDrawable(activity.getResources().getDrawable(
                            drawableId));
        }
    }

    public static void setBorderForControl(Activity activity, int controlId,
            int image) {
        View control = activity.findViewById(controlId);
        if (control != null) {

            Drawable drawableControl = control.getBackground();
            Drawable drawableBorder = activity.getResources().getDrawable(
                    image);
            // The border drawable is layered above the current background; calling this again
            // wraps the previous LayerDrawable as the new bottom layer, so borders stack rather
            // than replace.
            Drawable[] layerList = new Drawable[] { drawableControl,
                    drawableBorder };
            LayerDrawable layerDrawable = new LayerDrawable(layerList);
            control.setBackgroundDrawable(layerDrawable);
        }
    }

    public static void setBackgroundResourceForControl(Activity activity,
            int controlId, int resid) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            control.setBackgroundResource(resid);
        }
    }

    public static void setBackgroundColorForControl(Activity activity,
            int controlId, int color) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            control.setBackgroundColor(color);
        }
    }

    public static void setAlphaForControl(Activity activity, int controlId,
            float value) {
        View control = activity.findViewById(controlId);
        if (control != null) {
            control.setAlpha(value);
        }
    }

    public static void setTextForTextView(Activity activity, int controlId,
            String text) {
        TextView textControl = (TextView) activity.findViewById(controlId);
        if (textControl != null) {
            // StringHelper.getEscapeNullValue is applied to the text before it is shown, so a null
            // argument reaches setText only in whatever form that helper returns.
            textControl.setText(StringHelper.getEscapeNullValue(text));
        }
    }

    public static void setTextForTextView(Activity activity, int controlId,
            int resourceId) {
        TextView textControl = (TextView) activity.findViewById(controlId);
        if (textControl != null) {
            textControl.setText(activity.getResources().getString(resourceId));
        }
    }

    public static String getTextOfControl(Activity activity, int controlId) {
        TextView textControl = (TextView) activity.findViewById(controlId);
        if (textControl != null) {
            return textControl.getText().toString();
        }
        // A missing view returns null, distinct from the empty string of an empty TextView.
        return null;
    }

    public static void setMaxLengthForTextControl(Activity activity,
            int controlId, int length) {
        TextView control = (TextView) activity.findViewById(controlId);
        // A missing view passes null on, which the overload below ignores.
        UIHelper.setMaxLengthForTextControl(control, length);
    }

    public static void setMaxLengthForTextControl(TextView control, int length) {
        if (control != null) {
            // setFilters replaces all existing input filters with this single length filter, so
            // any other filters on the control are dropped.
            InputFilter[] fillter = new InputFilter[1];
            fillter[0] = new InputFilter.LengthFilter(length);
            control.setFilters(fillter);
        }
    }

    public static void setCheckedOnCompoundButton(Activity activity,
            int controlId, boolean checked) {
        CompoundButton control = (CompoundButton) activity
                .findViewById(controlId);
        if (control != null) {
            control.setChecked(checked);
        }
    }

    public static boolean isCheckedOnCompoundButton(Activity activity,
            int controlId) {
        CompoundButton control = (CompoundButton) activity
                .findViewById(controlId);
        if (control != null) {
            return control.isChecked();
        }
        // A missing view reads as unchecked.
        return false;
    }

    public static void displayCountOfItems(Activity activity, int controlId,
            int id, int itemsCount, int itemNameId) {
        // Example: resources "Files" and "items" with itemsCount 5 give "Files (5 items)"; %d
        // follows the default locale.
        String text = String.format("%s (%d %s)",
                getResourceString(activity, id), itemsCount,
                getResourceString(activity, itemNameId));
        setTextForTextView(activity, controlId, text);
    }

    public static void displayCountOfItems(Activity activity, int controlId,
            int id, int totalCount) {
        // Example: totalCount 12 and resource "records" give "12 records".
        String text = String.format("%d %s", totalCount,
                getResourceString(activity, id));
        setTextForTextView(activity, controlId, text);
    }

    public static void displayCountOfItems(Activity activity, int controlId,
            int textId1, int textId2, int textId3, int countTotal,
            int countSelected) {
        // countSelected is printed before countTotal even though the parameters list total first;
        // resources "Files", "Selected", "of" with total 10 and selected 2 give "Files (Selected:
        // 2 of 10)".
        String text = String.format("%s (%s: %d %s %d)",
                getResourceString(activity, textId1),
                getResourceString(activity, textId2), countSelected,
                getResourceString(activity, textId3), countTotal);
        setTextForTextView(activity, controlId, text);
    }

    public static <TAdapter extends ArrayAdapter<T>, T> boolean initAdapterToSpinner(
            Activity activity, int controlId, int elementLayoutId,
            Class<TAdapter> type) {
        Spinner control = (Spinner) activity.findViewById(controlId);
        if (control != null) {
            try {
                // getConstructor matches exact parameter types, so the adapter class needs a
                // public constructor taking Context, primitive int and List; a constructor
                // declaring ArrayList or Integer would not be found and the method returns false.
                Constructor<TAdapter> constructor = type.getConstructor(
                        Context.class, int.class, List.class);

                // The adapter starts with an empty list; bindDataToSpinner fills it later, so this
                // must run first.
                TAdapter adapter = constructor.newInstance(activity,
                        elementLayoutId, new ArrayList<T>());
                control.setAdapter(adapter);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    public static <T> void bindDataToSpinner(Activity activity, int controlId,
            ArrayList<T> data) {
        Spinner control = (Spinner) activity.findViewById(controlId);
        if (control != null) {
            @SuppressWarnings("unchecked")
            ArrayAdapter<T> adapter = (ArrayAdapter<T>) control.getAdapter();
            // Existing items are always cleared, so null or empty data leaves the spinner empty.
            adapter.clear();
            if (data != null && data.size() > 0) {
                adapter.addAll(data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSelectedItemOfSpinner(Activity activity,
            int controlId, Class<T> type) {
        Spinner control = (Spinner) activity.findViewById(controlId);
        if (control != null) {
            Object object = control.getSelectedItem();
            // isInstance is false for null, so no selection and an item of another type both
            // return null.
            if (type.isInstance(object)) {
                return (T) object;
            }
        }
        return null;
    }

    public static void setSelectionOfSpinner(Activity activity, int controlId,
            int position) {
        Spinner control = (Spinner) activity.findViewById(controlId);
        if (control != null) {
            control.setSelection(position);
        }
    }

    public static void setSelectionValueOfSpinner(Activity activity,
            int controlId, int itemValue) {
        Spinner control = (Spinner) activity.findViewById(controlId);
        if (control != null) {
            for (int i = 0; i < control.getCount(); i++) {
                // Every item must implement IValueText or the cast throws; the first item whose
                // field value equals itemValue is selected, and with no match the current
                // selection is kept.
                IValueText value = (IValueText) (control
                        .getItemAtPosition(i));

                if (value.getFieldValue() == itemValue) {
                    control.setSelection(i);
                    return;
                }
            }
        }
    }

    public static <TAdapter extends ArrayAdapter<T>, T> boolean initAdapterToListView(
            Activity activity, int controlId, int elementLayoutId,
            Class<TAdapter> type) {
        ListView control = (ListView) activity.findViewById(controlId);
        if (control != null) {
            try {
                // Same reflective construction as initAdapterToSpinner: the adapter needs a public
                // (Context, int, List) constructor, and any failure ends in false.
                Constructor<TAdapter> constructor = type.getConstructor(
                        Context.class, int.class, List.class);

                TAdapter adapter = constructor.newInstance(activity,
                        elementLayoutId, new ArrayList<T>());
                control.setAdapter(adapter);
                return true;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T> void bindDataToListView(Activity activity,
            int controlId, ArrayList<T> data) {
        ListView control = (ListView) activity.findViewById(controlId);
        if (control != null) {
            ArrayAdapter<T> adapter;
            ListAdapter tempAdapter = control.getAdapter();
            // Once header or footer views are added, ListView wraps its adapter in a
            // HeaderViewListAdapter, so the inner ArrayAdapter is unwrapped before clearing and
            // refilling.
            if (tempAdapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) tempAdapter;
                adapter = (ArrayAdapter<T>) headerAdapter.getWrappedAdapter();
            } else {
                adapter = (ArrayAdapter<T>) tempAdapter;
            }
            // No adapter set means the call is skipped; as with the spinner, the list is cleared
            // even when data is null or empty.
            if (adapter != null) {
                adapter.clear();
                if (data != null && data.size() > 0) {
                    adapter.addAll(data);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getCheckedItemOfListView(Activity activity,
            int controlId, Class<T> type) {
        ListView control = (ListView) activity.findViewById(controlId);
        if (control != null) {
            // getCheckedItemPosition returns -1 unless the ListView is in single choice mode with
            // a checked row, which makes the result null.
            int position = control.getCheckedItemPosition();
            if (position >= 0) {
                // getItemAtPosition counts header views in its positions, matching the checked
                // position.
                Object object = control.getItemAtPosition(position);
                if (type.isInstance(object)) {
                    return (T) object;
                }
                return null;
            }
        }
        return null;
    }

    public static int getCheckedItemPositionOfListView(Activity activity,
            int controlId) {
        ListView control = (ListView) activity.findViewById(controlId);
        if (control != null) {
            return control.getCheckedItemPosition();
        }
        return -1;
    }

    public static void openFile(Activity activity, File file) {
        if (null != file && file.exists()) {
            // The mime type comes from the extension; an unknown extension gives no type, and the
            // file is then not opened at all.
            String extension = IOHelper.getExtension(file.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
            // Only the exact lowercase "xml" is forced to text/plain, so viewer apps receive it as
            // plain text.
            if (extension.equals("xml")) type = "text/plain";
            // unknown extensions have no mime type
            if (type != null && !type.equals("")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), type);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No installed app handles the type, so the message is shown in the dialog
                    // that showToast opens.
                    showToast(activity, "This mime type is not supported.");
                }
            }
        }
    }

    public static void openUrl(final Activity activity, String url) {
        // A null or empty URL returns without opening anything or registering a receiver.
        if (StringHelper.isNullOrEmpty(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            // opens the downloaded file once the download manager has finished
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    Log.i(" receive broadcast ", "no check action");
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        Log.i(" receive broadcast ", "ACTION_DOWNLOAD_COMPLETE");
                        // A missing id defaults to 0, which the query then filters by.
                        long downloadId = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        Query query = new Query();
                        query.setFilterById(downloadId);
                        DownloadManager dm = (DownloadManager) ctxt
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // Unregistering before the query means only the first completed download
                        // after registration is handled, and any later broadcast goes unheard.
                        activity.unregisterReceiver(this);
                        Cursor c = dm.query(query);
                        try {
                        // When the query finds no row, nothing is opened; the cursor is closed in
                        // either case.
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String filePath = c.getString(columnIndex);
                            Log.i("filePath ", filePath);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The local URI column is parsed as is and opened with ACTION_VIEW and
                            // no explicit type, leaving the receiving app to resolve the type.
                            i.setData(Uri.parse(filePath));
                            ctxt.startActivity(i);
                        }
                        } finally {
                            c.close();
                        }
                    }
                }
            };

            // The receiver is registered on the activity after the view intent is started. When
            // the next download finishes, it opens that download's local file and unregisters.
            activity.startActivity(intent);
            // Because this line follows startActivity inside the try, an ActivityNotFoundException
            // skips registration, so no receiver is left waiting when nothing could open the URL.
            activity.registerReceiver(onComplete, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Log.i(" Regis broadcast receive", "regis");
        } catch (ActivityNotFoundException e) {
            showToast(activity, "No Application Available to fiew this file type.");
        }
    }
}
