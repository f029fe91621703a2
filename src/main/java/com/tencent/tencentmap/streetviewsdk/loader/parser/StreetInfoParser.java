/*
 * Turns a street-view JSON response into a StreetInfo through parse, or into a list of Scene
 * objects through the static parseScenes. Both read the whole stream, decode it as GBK and descend
 * into the root's "detail" object. For StreetInfo, parseDetail copies the "basic" object's fields
 * onto the result by reflection, then fills its lists from the optional "pois", "roads",
 * "vpoints", "linkpois", "region" and "points" entries. ReflectionFactory maps each element to its
 * data class. A JSONException anywhere in that chain discards the whole result.
 */
package com.tencent.tencentmap.streetviewsdk.loader.parser;

import com.tencent.tencentmap.streetviewsdk.data.EntranceInfo;
import com.tencent.tencentmap.streetviewsdk.data.Link;
import com.tencent.tencentmap.streetviewsdk.data.LinkStreetPoi;
import com.tencent.tencentmap.streetviewsdk.data.Poi;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.Pojo;
import com.tencent.tencentmap.streetviewsdk.data.Road;
import com.tencent.tencentmap.streetviewsdk.data.Scene;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.data.Vpoint;
import com.tencent.tencentmap.streetviewsdk.util.FileStorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetInfoParser implements IParser {

	/**
	 * These helpers only cast ReflectionFactory's result to the named class; a JSONException from
	 * it passes up to the caller.
	 */
	private Point parsePoint(JSONObject json) throws JSONException {
		return (Point) ReflectionFactory.reflectObjFromJson(json, Point.class);
	}

	private Link parseLink(JSONObject json) throws JSONException {
		return (Link) ReflectionFactory.reflectObjFromJson(json, Link.class);
	}

	private Road parseRoad(JSONObject json) throws JSONException {
		return (Road) ReflectionFactory.reflectObjFromJson(json, Road.class);
	}

	private Vpoint parseVpoint(JSONObject json) throws JSONException {
		return (Vpoint) ReflectionFactory.reflectObjFromJson(json, Vpoint.class);
	}

	/**
	 * Null stream, malformed JSON or a missing "detail" or "basic" gives null. An IOException
	 * while reading also gives null.
	 */
	private Pojo parseInfo(InputStream is) {
		StreetInfo streetInfo = new StreetInfo();

		try {
			String json = getStreamString(is);

			if (json == null) {
				return null;
			}

			JSONObject rootJson = new JSONObject(json);

			// Throws when "detail" is absent or not an object, which lands in the catch below and
			// yields null.
			JSONObject detailJson = rootJson.getJSONObject("detail");

			parseDetail(detailJson, streetInfo);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return streetInfo;
	}

	private boolean parseDetail(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		JSONObject infoJson = detailJson.getJSONObject("basic");

		// A missing "basic" throws before any list is filled. The list steps below each skip an
		// absent key, so a detail of just "basic" gives a StreetInfo whose lists stay as it was
		// created with.
		ReflectionFactory.fillFieldFromJson(infoJson, streetInfo);
		parsePois(detailJson, streetInfo);
		parseRoads(detailJson, streetInfo);
		parseVpoints(detailJson, streetInfo);
		parseLinkPois(detailJson, streetInfo);
		parseEntrances(detailJson, streetInfo);
		parseParkPoints(detailJson, streetInfo);

		// Always true; failure is signalled only by the JSONException.
		return true;
	}

	private void parsePois(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		if (detailJson.has("pois")) {
			JSONArray poiJsonArray = detailJson.getJSONArray("pois");

			for (int i = 0; i < poiJsonArray.length(); i++) {
				JSONObject poiJson = poiJsonArray.getJSONObject(i);

				Poi poi = (Poi) ReflectionFactory.reflectObjFromJson(poiJson,
						Poi.class);

				// Elements are appended in array order, and duplicates are kept.
				streetInfo.poiList.add(poi);
			}
		}
	}

	private void parseRoads(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		if (detailJson.has("roads")) {
			JSONArray roadJsonArray = detailJson.getJSONArray("roads");

			for (int i = 0; i < roadJsonArray.length(); i++) {
				JSONObject roadJson = roadJsonArray.getJSONObject(i);
				Road road = parseRoad(roadJson);
				// The road is added before its points are read. Its "points" array is required,
				// and a road without it aborts the whole parse, so parseInfo returns null.
				streetInfo.roadList.add(road);
				
				JSONArray pointJsonArray = roadJson.getJSONArray("points");
				for (int j = 0; j < pointJsonArray.length(); j++) {
					JSONObject pointJson = pointJsonArray.getJSONObject(j);
					Point p = parsePoint(pointJson);
					road.points.add(p);
				}
			}
		}
	}

	private void parseVpoints(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		if (detailJson.has("vpoints")) {
			JSONArray vpointJsonArray = detailJson.getJSONArray("vpoints");

			for (int i = 0; i < vpointJsonArray.length(); i++) {
				JSONObject vpointJson = vpointJsonArray.getJSONObject(i);

				Vpoint vpoint = parseVpoint(vpointJson);
				streetInfo.vpointList.add(vpoint);

				// parse link
				JSONArray linkJsonArray = vpointJson.getJSONArray("link");
				for (int j = 0; j < linkJsonArray.length(); j++) {
					JSONObject linkJson = linkJsonArray.getJSONObject(j);
					Link link = parseLink(linkJson);
					vpoint.linkList.add(link);
				}
			}
		}
	}

	private void parseLinkPois(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		if (detailJson.has("linkpois")) {
			JSONArray linkPoiJsonArray = detailJson.getJSONArray("linkpois");

			for (int i = 0; i < linkPoiJsonArray.length(); i++) {
				JSONObject linkPoiJson = linkPoiJsonArray.getJSONObject(i);

				LinkStreetPoi linkPoi = (LinkStreetPoi) ReflectionFactory
						.reflectObjFromJson(linkPoiJson, LinkStreetPoi.class);
				streetInfo.linkPoiList.add(linkPoi);
			}
		}
	}

	private void parseEntrances(JSONObject detailJson, StreetInfo streetInfo)
			throws JSONException {
		// Entrances sit one level down, under "region"; a missing "region" or "entrances" adds
		// nothing.
		if (detailJson.has("region")) {
			JSONObject regionJson = detailJson.getJSONObject("region");

			if (regionJson.has("entrances")) {
				JSONArray entranceJsonArray = regionJson
						.getJSONArray("entrances");

				for (int i = 0; i < entranceJsonArray.length(); i++) {
					JSONObject entranceJson = entranceJsonArray
							.getJSONObject(i);

					EntranceInfo entrance = (EntranceInfo) ReflectionFactory
							.reflectObjFromJson(entranceJson,
									EntranceInfo.class);

					streetInfo.entranceList.add(entrance);
				}
			}
		}
	}

	private void parseParkPoints(JSONObject json, StreetInfo streetInfo)
			throws JSONException {
		// These "points" are read from the detail object itself, apart from the per-road "points"
		// handled in parseRoads.
		if (json.has("points")) {
			JSONArray pointsArray = json.getJSONArray("points");

			for (int i = 0; i < pointsArray.length(); i++) {
				JSONObject pointJson = pointsArray.getJSONObject(i);
				Point point = (Point) ReflectionFactory.reflectObjFromJson(
						pointJson, Point.class);
				streetInfo.parkPointList.add(point);
			}
		}
	}

	private static String getStreamString(InputStream is) throws IOException {
		String json;

		if (is == null) {
			return null;
		}

		byte[] bytes = FileStorageUtil.readFull(is);
		// The bytes are decoded as GBK for every response this class reads.
		json = new String(bytes, "gbk");

		return json;
	}

	public static ArrayList<Scene> parseScenes(InputStream is)
			throws JSONException {
		// Stays null when the stream is null or reading fails. Unlike parseInfo, a JSONException
		// is not caught and reaches the caller. An empty "scenes" array gives an empty, non-null
		// list.
		ArrayList<Scene> sceneList = null;
		String json = null;

		try {
			json = getStreamString(is);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (json != null) {

			JSONObject rootJson = new JSONObject(json);
			JSONObject detailJson = rootJson.getJSONObject("detail");
			JSONArray sceneArray = detailJson.getJSONArray("scenes");

			sceneList = new ArrayList<Scene>();

			for (int i = 0; i < sceneArray.length(); i++) {
				JSONObject sceneJson = sceneArray.getJSONObject(i);
				Scene scene = (Scene) ReflectionFactory.reflectObjFromJson(
						sceneJson, Scene.class);
				sceneList.add(scene);
			}
		}

		return sceneList;
	}

	/**
	 * Covers only the StreetInfo path; scenes go through the static parseScenes instead.
	 */
	public Pojo parse(InputStream is) {
		return parseInfo(is);
	}

}
