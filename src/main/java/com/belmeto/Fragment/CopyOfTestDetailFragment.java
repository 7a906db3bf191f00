package com.belmeto.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeto.R;
import com.belmeto.utils.AppUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts a subject's test results (second page of PerformanceTabActivity): one point per test, its
 * "MarksObtained" as a percentage of "MaxMarks", labelled with its "TestName". The results come as
 * in TestSubjectDetailFragment; with none, "No test found." shows instead of the chart.
 */
public class CopyOfTestDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_chart, container, false);
        LineChart chart = view.findViewById(R.id.chart_results);
        TextView txtEmpty = view.findViewById(R.id.txt_no_results);

        String text = getArguments().getString(AppUtils.EXTRA_RESULTS);
        JsonArray results = TextUtils.isEmpty(text) ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();

        List<String> labels = new ArrayList<>();
        List<Float> percentages = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            JsonObject item = results.get(i).getAsJsonObject();
            labels.add(item.get("TestName").getAsString());
            percentages.add(100f * item.get("MarksObtained").getAsFloat() / item.get("MaxMarks").getAsFloat());
        }
        chart.setPoints(labels, percentages);
        chart.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
