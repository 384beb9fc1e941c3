/*
 * Keeps an in-memory history list, newest first and at most ten entries, that three places read
 * and write. setHistoryDataSource rebuilds the list from the keys stored in SharedPreferences, and
 * saveInputHistory puts an entry in front and writes the keys back. refreshHistoryView copies the
 * keys into the optional list view. Keys live in the file imi_input_history under a name built
 * from the view's id, joined with newlines; values only go to and come from the data source. The
 * caller supplies the list view, and the history button only toggles its visibility.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An input box that remembers what was entered (a key with its value, e.g. a Wi-Fi name with its
 * password). The history button opens the list of earlier keys; picking one puts it in the box.
 * The keys are kept in preferences, the values by the {@link IHistoryDataSource}.
 */
public class MessageInputBoxWithHistory extends AbsInputBoxWrapper {

    private static final String SP_NAME = "imi_input_history";
    /**
     * Upper bound of the list; entries beyond it are dropped on save, oldest first.
     */
    private static final int MAX_HISTORY = 10;

    private final ImageView historyButton;
    private final List<KeyValueBean> inputHistory = new ArrayList<>();
    private IHistoryDataSource dataSource;
    private ListView historyView;
    private ArrayAdapter<String> historyAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MessageInputBoxWithHistory(Context context, AttributeSet attrs) {
        // getLayoutId returns 0, so the parent adds a fresh input box first, and the history
        // button added here sits at the end of the row.
        super(context, attrs);
        historyButton = new ImageView(context);
        historyButton.setImageResource(android.R.drawable.arrow_down_float);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(historyButton, new LayoutParams(size, size));
        historyButton.setOnClickListener(v -> {
            // Without a list view set, the click does nothing.
            if (historyView != null) {
                historyView.setVisibility(historyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getLayoutId(Context context) {
        return 0;
    }

    public View getHistoryButton() {
        return historyButton;
    }

    public List<KeyValueBean> getInputHistory() {
        // This is the live list: changing it directly neither refreshes the list view nor saves
        // the keys.
        return inputHistory;
    }

    /**
     * Loads the remembered keys whose values the source still has.
     */
    public void setHistoryDataSource(IHistoryDataSource dataSource) {
        this.dataSource = dataSource;
        // Cleared first, so entries held only in memory are replaced by what the stored keys and
        // the source give. Keys whose value the source no longer has are left out of the list;
        // they stay in preferences until the next save rewrites them.
        inputHistory.clear();
        if (dataSource != null) {
            for (String key : loadKeys()) {
                KeyValueBean bean = dataSource.getDataSource(key);
                if (bean != null) {
                    inputHistory.add(bean);
                }
            }
        }
        refreshHistoryView();
    }

    public void setHistoryView(ListView listView) {
        this.historyView = listView;
        if (listView == null) {
            return;
        }
        // The adapter holds keys in the same order as inputHistory, so a clicked position is also
        // the index of its entry.
        historyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            KeyValueBean bean = inputHistory.get(position);
            inputBox.setEditText(bean.getKey());
            // The list is hidden before the caller's listener runs; only the key is put in the box
            // here, not its value.
            listView.setVisibility(View.GONE);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        refreshHistoryView();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Puts the entry first in the history (replacing an older one with the same key) and hands
     * its value to the data source.
     */
    public void saveInputHistory(KeyValueBean bean) {
        // A null entry or an empty or null key is ignored, so nothing is stored for it.
        if (bean == null || TextUtils.isEmpty(bean.getKey())) {
            return;
        }
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        for (int i = inputHistory.size() - 1; i >= 0; i--) {
            if (bean.getKey().equals(inputHistory.get(i).getKey())) {
                inputHistory.remove(i);
            }
        }
        inputHistory.add(0, bean);
        // Example: with ten entries, saving a new key makes eleven and drops the oldest. Saving a
        // key already present removes it and re-adds it in front, keeping ten.
        while (inputHistory.size() > MAX_HISTORY) {
            inputHistory.remove(inputHistory.size() - 1);
        }
        // Without a data source, the value lives only in the in-memory entry and is lost when the
        // list is reloaded.
        if (dataSource != null) {
            dataSource.putDataSource(bean.getKey(), bean.getValue());
        }
        saveKeys();
        refreshHistoryView();
    }

    private void refreshHistoryView() {
        // No-op until setHistoryView has created the adapter; setHistoryView then fills it.
        if (historyAdapter == null) {
            return;
        }
        historyAdapter.clear();
        for (KeyValueBean bean : inputHistory) {
            historyAdapter.add(bean.getKey());
        }
        historyAdapter.notifyDataSetChanged();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String prefKey() {
        // Boxes with different view ids keep separate key lists in the same preferences file.
        return "keys_" + getId();
    }

    private List<String> loadKeys() {
        List<String> keys = new ArrayList<>();
        String joined = prefs().getString(prefKey(), "");
        if (!TextUtils.isEmpty(joined)) {
            for (String key : joined.split("\n")) {
                // Empty pieces, such as those between two adjacent newlines, are skipped.
                if (!key.isEmpty()) keys.add(key);
            }
        }
        return keys;
    }

    private void saveKeys() {
        StringBuilder joined = new StringBuilder();
        for (KeyValueBean bean : inputHistory) {
            if (joined.length() > 0) joined.append('\n');
            joined.append(bean.getKey());
        }
        // apply writes in the background; the in-memory list is already current.
        prefs().edit().putString(prefKey(), joined.toString()).apply();
    }

    /**
     * Where the values of the history live.
     */
    public interface IHistoryDataSource {
        /** The entry of the key, or null when there is none. */
        KeyValueBean getDataSource(String key);

        void putDataSource(String key, String value);
    }

    /**
     * Entries are matched by key alone, through equals in saveInputHistory; the value is just
     * carried along.
     */
    public static class KeyValueBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
