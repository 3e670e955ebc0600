/*
 * Part of the stand-in for the Baidu location and map SDKs (com.baidu.location, com.baidu.mapapi),
 * which can't be had here; not an SDK class. It reads the setting both stand-ins share: a text file
 * of places, one a line, "latitude,longitude,name,address" in Baidu coordinates (bd09ll); lines
 * starting with # are comments. The first place is where the device is (what LocationClient
 * reports); all of them are the map's points of interest and what reverse geocoding knows.
 * The file is -Dbaidu.places=FILE, else stubs/baidu-places.txt under the working directory.
 */
package com.baidu.location;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

	/** One place of the setting. */
	public static final class Place {
		public final double latitude;
		public final double longitude;
		public final String name;
		public final String address;

		Place(double latitude, double longitude, String name, String address) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.name = name;
			this.address = address;
		}
	}

	private static List<Place> places;

	private Places() {
	}

	/** The places of the setting, read once; empty when the file is missing. */
	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			try {
				for (String line : Files.readAllLines(Paths.get(System.getProperty("baidu.places", "stubs/baidu-places.txt")), StandardCharsets.UTF_8)) {
					String[] f = line.trim().split(",", 4);
					if (line.trim().startsWith("#") || f.length < 4) {
						continue;
					}
					places.add(new Place(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()), f[2].trim(), f[3].trim()));
				}
			} catch (IOException e) {
				System.err.println("baidu stand-in: no places file (" + e + ")");
			}
		}
		return places;
	}

	/** The place nearest to the point, or null when the setting lists none. */
	public static Place nearest(double latitude, double longitude) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = (p.latitude - latitude) * (p.latitude - latitude) + (p.longitude - longitude) * (p.longitude - longitude);
			if (d < bestD) {
				best = p;
				bestD = d;
			}
		}
		return best;
	}
}
