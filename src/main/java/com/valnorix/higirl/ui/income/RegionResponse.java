/*
 * Maps a region lookup response: a status code and message plus flat lists of provinces and
 * cities. Cities carry the same pid key as provinces, so a city can be matched to its province by
 * comparing provinceId.
 */
package com.valnorix.higirl.ui.income;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class RegionResponse {
	@JsonField(name="code")
	public int statusCode;
	@JsonField(name="message")
	public String message;
	@JsonField(name="province")
	public List<ProvinceItem> provinces;
	@JsonField(name="city")
	public List<CityItem> cities;

	public class ProvinceItem {
		@JsonField(name="pid")
		public String provinceId;
		@JsonField(name="province")
		public String provinceName;
	}

	public class CityItem {
		@JsonField(name="pid")
		public String provinceId;
		@JsonField(name="city")
		public String cityName;
	}
}
