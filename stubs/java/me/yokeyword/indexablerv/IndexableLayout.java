// Stand-in for indexablerv (me.yokeyword.indexablerv): a RecyclerView of the adapter's items grouped
// under index letters (the first letter of the index field's pinyin, "#" for the rest), sorted by
// pinyin, with a letter bar on the right that jumps to a group and shows its letter in the centre.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * No title row sticks to the top of the list while scrolling, whereas indexablerv keeps the
 * current group's title pinned there by default.
 */
public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final IndexBar bar;
    private final TextView overlay;
    private final List<Object[]> rows = new ArrayList<>(); // {title} or {entity, originalPosition}
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> letterRows = new ArrayList<>();
    private IndexableAdapter<IndexableEntity> adapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar = new IndexBar(context, dp);
        addView(bar, new LayoutParams((int) (24 * dp), LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0xAA333333);
        overlay.setVisibility(GONE);
        // The centred letter box is built here and shows on any touch of the letter bar, whether
        // or not setOverlayStyle_Center is called; indexablerv shows no overlay until an overlay
        // style is set.
        addView(overlay, new LayoutParams((int) (72 * dp), (int) (72 * dp), Gravity.CENTER));
    }

    /** The current letter shows in a box in the middle while the letter bar is touched. */
    public void setOverlayStyle_Center() {
        ((LayoutParams) overlay.getLayoutParams()).gravity = Gravity.CENTER;
        overlay.requestLayout();
    }

    /**
     * A GridLayoutManager is used as it is, so each title row takes a single cell; indexablerv
     * makes title rows span the full width of a grid.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        adapter = (IndexableAdapter<IndexableEntity>) indexableAdapter;
        adapter.onDataChanged = this::regroup;
        recyclerView.setAdapter(rowAdapter);
        regroup();
    }

    /**
     * Runs at once on the thread that called setAdapter or setDatas, pinyin conversion included;
     * indexablerv does this work on a background thread and updates the list when it is done.
     */
    private void regroup() {
        List<IndexableEntity> items = adapter.getItems();
        List<Object[]> keyed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndexableEntity e = items.get(i);
            String pinyin = pinyin(e.getFieldIndexBy());
            e.setFieldPinyinIndexBy(pinyin);
            char c = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
            keyed.add(new Object[]{c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#", pinyin, e, i});
        }
        Collections.sort(keyed, Comparator.comparing((Object[] k) -> "#".equals(k[0]) ? "\uffff" : (String) k[0])
                .thenComparing(k -> (String) k[1]));
        rows.clear();
        letters.clear();
        letterRows.clear();
        for (Object[] k : keyed) {
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(k[0])) {
                letters.add((String) k[0]);
                letterRows.add(rows.size());
                rows.add(new Object[]{k[0]});
            }
            rows.add(new Object[]{k[2], k[3]});
        }
        rowAdapter.notifyDataSetChanged();
        bar.invalidate();
    }

    /** Lower-case pinyin of the text without tones; characters with no pinyin are kept as they are. */
    static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) return "";
        for (char ch : text.trim().toCharArray()) {
            String[] py = ch < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(ch);
            sb.append(py != null && py.length > 0 ? py[0].replaceAll("[0-9]", "") : String.valueOf(ch).toLowerCase());
        }
        return sb.toString();
    }

    private void jumpTo(int letter) {
        overlay.setText(letters.get(letter));
        overlay.setVisibility(VISIBLE);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) ((LinearLayoutManager) lm).scrollToPositionWithOffset(letterRows.get(letter), 0);
        else recyclerView.scrollToPosition(letterRows.get(letter));
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rowAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).length;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) return adapter.onCreateTitleViewHolder(parent);
            RecyclerView.ViewHolder h = adapter.onCreateContentViewHolder(parent);
            h.itemView.setOnClickListener(v -> {
                int p = h.getAdapterPosition();
                if (p == RecyclerView.NO_POSITION || adapter.contentClickListener == null) return;
                Object[] row = rows.get(p);
                adapter.contentClickListener.onItemClick(v, (Integer) row[1], p, (IndexableEntity) row[0]);
            });
            return h;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object[] row = rows.get(position);
            if (row.length == 1) adapter.onBindTitleViewHolder(holder, (String) row[0]);
            else adapter.onBindContentViewHolder(holder, (IndexableEntity) row[0]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };

    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context c, float dp) {
            super(c);
            paint.setTextSize(11 * dp);
            paint.setColor(0xFF666666);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private float step() {
            return letters.isEmpty() ? 0 : Math.min(getHeight() / (float) letters.size(), paint.getTextSize() * 1.6f);
        }

        private float top() {
            return (getHeight() - step() * letters.size()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float step = step(), y = top();
            for (String l : letters) {
                canvas.drawText(l, getWidth() / 2f, y + (step - paint.ascent() - paint.descent()) / 2, paint);
                y += step;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (letters.isEmpty()) return false;
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                overlay.setVisibility(GONE);
                return true;
            }
            int i = (int) ((e.getY() - top()) / step());
            jumpTo(Math.max(0, Math.min(letters.size() - 1, i)));
            return true;
        }
    }
}
