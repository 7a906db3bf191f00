/*
 * Inflates the results layout and parses the argument text into a Gson array. It hands that array
 * to TestResultAdapter in a vertical list, then shows either the list or the empty message.
 */
package com.belmeto.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.adapter.TestResultAdapter;
import com.belmeto.utils.AppUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Lists a subject's test results (first page of PerformanceTabActivity). The results come as the
 * JSON array text in the AppUtils.EXTRA_RESULTS argument (ClassResults or ListOfAllTest items with
 * "TestName", "TestDate", "MarksObtained", "MaxMarks"); with none, "No test found." shows.
 */
public class TestSubjectDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_results, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_results);
        TextView txtEmpty = view.findViewById(R.id.txt_no_results);

        // Offline, PerformanceTabActivity passes on whatever results its own intent had, maybe none.
        String text = getArguments().getString(AppUtils.EXTRA_RESULTS);
        // Null or empty text becomes an empty array rather than being parsed; non-empty text must
        // be a JSON array, or getAsJsonArray throws.
        JsonArray results = TextUtils.isEmpty(text) ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();

        // Items run top to bottom, not reversed.
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new TestResultAdapter(results));
        // The two visibilities are opposite, so exactly one of the list and the message shows;
        // with 3 results, the list shows.
        list.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
