/*
 * Shows the recorded route of one waybill on an AMap map. onCreate forwards the lifecycle to the
 * MapView, sets an initial zoom and requests the track points. updateUI parses the reply, marks
 * the first point as the start and the last as the current position, draws the connecting polyline
 * and fits the camera around all points. The map view must get onCreate before getMap and must get
 * onDestroy when the activity ends.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.Track;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_yun_shu_gui_ji)
public class YunShuGuiJiActivity extends BaseActivity {

	private MapView mapView;
	private AMap aMap;
	/**
	 * This list is replaced wholesale on each track reply, and points stay in parsed order with
	 * index 0 as the start.
	 */
	public List<Track> trackItemList = new ArrayList<Track>();// 轨迹点数据
	private static final int GET_WAYBILL_TRACK = 0;
	/**
	 * Holds only the latest current-position marker; start markers and the polyline are not kept.
	 */
	private Marker marker = null;
	public static int ICON_SIZE = 30;
	public static int HISTORY_EVERY_POINT_TIME = 1000 * 30;
	private WaybillItem waybillItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mapView = findViewById(R.id.map_view);
		// The saved state is forwarded to the MapView before getMap is used; onDestroy below
		// mirrors this call.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Zoom level 10 is the view shown until zoomBounds re-frames the camera after a non-empty
		// track arrives. The waybill extra must be present, because its ID is read right away for
		// the track request.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
		// 获取单个运单详细数据
		waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");

		// 运单轨迹查询
		HttpUtils.getIntance().getWaybillTrackList(waybillItem.ID, loginUser.Token,
				new CommonStringCallback(handler, GET_WAYBILL_TRACK));

	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
        // A fresh Track serves only as the parser and point converter for this reply.
        Track track = new Track();
		// 运单轨迹查询
		if (msg.what == GET_WAYBILL_TRACK) {
			trackItemList = track.parseTrack(msg.jsonData);
            // An empty reply draws nothing. With one point there is no start marker, but the
            // current marker, the polyline and the bounds still use that point. With three points,
            // index 0 gets the start marker and index 2 the current marker.
            if(trackItemList.size() > 0){
                if(trackItemList.size()>1){
                    drawBeginEnd(trackItemList.get(0).getLatLon());
                }
                drawPosition(trackItemList.get(trackItemList.size()-1).getLatLon(), "", 0);
                drawPolyline(track.getTrackLatLng(trackItemList));
                zoomBounds(track.getTrackLatLng(trackItemList));
            }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed after the activity itself, so the map's lifecycle ends
		// together with the screen.
		mapView.onDestroy();
	}

	/**
	 * 【返回】按钮点击事件
	 */
	@Event(R.id.btn_back)
	private void onBackClick(View v) {
		finish();
	}

	private String getCarTitle() {
		return waybillItem.GoodsName;
	}


	/**
	 * 画当前位置
	 *
	 * @param latLng
	 * @param speed
	 * @param angle
	 */
	private void drawPosition(LatLng latLng, String speed, double angle) {
		// Every marker is built from this same layout; each draw method toggles which panel and
		// icon are visible and then renders the view into a bitmap icon.
		View view = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);

		view.findViewById(R.id.track_current_position).setVisibility(View.GONE);
		view.findViewById(R.id.track_begin_end).setVisibility(View.GONE);
		view.findViewById(R.id.track_icon_current).setVisibility(View.VISIBLE);
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view));
		// Overwrites the previous reference, so only the newest current-position marker is
		// tracked.
		marker = aMap.addMarker(markerOptions);
	}

	/**
	 * 画起点终点
	 *
	 * @param latLng
	 */
	private void drawBeginEnd(LatLng latLng) {
		View view = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);

		view.findViewById(R.id.track_current_position).setVisibility(View.GONE);
		// Only the start icon is shown and the end icon stays hidden, so the last point is marked
		// solely by drawPosition.
		view.findViewById(R.id.track_begin_end).setVisibility(View.VISIBLE);

		view.findViewById(R.id.track_icon_begin).setVisibility(View.VISIBLE);
		view.findViewById(R.id.track_icon_end).setVisibility(View.GONE);

		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view));
		aMap.addMarker(markerOptions);
	}

	/**
	 * 画轨迹
	 *
	 * @param points
	 */
	private void drawPolyline(List<LatLng> points) {
		// The line is 10 wide in opaque ARGB colour 0xff25b6ed, with points joined in list order.
		PolylineOptions polyline = new PolylineOptions().addAll(points).width(10).color(
                0xff25b6ed);
		aMap.addPolyline(polyline);
	}

	/**
	 * 改变中心点
	 *
	 * @param latLng
	 */
	private void setCenterPoint(LatLng latLng, int zoom) {
		// Tilt and bearing are fixed at 0, giving a flat, north-up view at the given zoom.
		CameraPosition centerPoint = new CameraPosition(latLng, zoom, 0, 0);
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(centerPoint);
		aMap.moveCamera(update);
	}

	/**
	 * 地图缩放到适合尺寸
	 *
	 * @param positions
	 */
	private void zoomBounds(List<LatLng> positions) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < positions.size(); i++) {
			// Each point is copied into a new LatLng that widens the bounds; updateUI calls this
			// only with a non-empty list.
			builder.include(new LatLng(positions.get(i).latitude, positions.get(i).longitude));
		}

		// 200 is the padding in pixels kept between the bounds and the map edges, and the camera
		// animates there instead of jumping.
		aMap.animateCamera(
				CameraUpdateFactory.newLatLngBounds(builder.build(), 200)
		);
	}
}
