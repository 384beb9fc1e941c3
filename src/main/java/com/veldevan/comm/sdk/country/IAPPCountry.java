/*
 * Defines how the app's chosen country is read, set and broadcast, and how server endpoint data is
 * looked up, together with the AppCountry value passed between these calls. Country lists come
 * back asynchronously through ICountryListCallBack, and changes to the chosen country are pushed
 * to registered IUpdateCountryListener instances. AppCountry carries parallel field sets,
 * camelCase and snake_case, and its getters prefer the camelCase value, falling back to the
 * snake_case twin when that is null. AppCountry can travel through an Android Parcel or through
 * Java serialization.
 */
package com.veldevan.comm.sdk.country;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * app country info
 */
public interface IAPPCountry {


		interface ICountryListCallBack {
				/**
				 * all country list
				 *
				 * @param countryList
				 */
				void onSuccess(List<AppCountry> countryList);


				/**
				 * Failure path of a country-list request, given the request URL, a numeric code
				 * and a message rather than a list.
				 */
				void onFail(String url, int code, String msg);
		}

		interface IUpdateCountryListener {

				/**
				 * user set the app country
				 *
				 * @param defaultCountry
				 */
				void onUpdate(AppCountry defaultCountry);
		}

		/**
		 * get default country
		 */
		AppCountry getCountry();

		/**
		 * set default country
		 *
		 * @param country
		 */
		void setCountry(AppCountry country);

		/**
		 * set device default country
		 *
		 * @param abbreviation
		 */
		void setDefaultCountry(String abbreviation);

		/**
		 * register country update listener
		 *
		 * @param callBack
		 */
		void registerUpdateCountryListener(IUpdateCountryListener callBack);

		/**
		 * os country
		 *
		 * @param context
		 */
		AppCountry getCodeCountry(Context context);

		/**
		 * set os default country
		 *
		 * @param context
		 * @param appCountry
		 */
		void setCodeCountry(Context context, AppCountry appCountry);


		/**
		 * @param code like : CHINA_MINILAND
		 */
		AppCountry getBeanByCode(String code);

		/**
		 * @param abbreviation like : CN DE
		 */
		AppCountry getBeanByAbbreviation(String abbreviation);

        void getAppCountryList(ICountryListCallBack callBack);

		void getKSYunCountryList(ICountryListCallBack callBack);

		/**
		 * get current ServerIndex
		 */
		ServerIndex getServerIndex();

		/**
		 * get ServerIndex
		 */
		ServerIndex getServerIndex(String serverName);

		class AppCountry implements Parcelable, Serializable {

				public AppCountry() {
				}

				/**
				 * area name like : 中国大陆
				 */
				public String areaName;

				/**
				 * location info like : CHINA_MINILAND
				 */
				public String code;
				/**
				 * country abbreviation like : CN DE
				 */
				public String domainAbbreviation;

				/**
				 * iso code
				 */
				public String isoCode;

				/**
				 * area pinyin
				 */
				public String pinyin;

				/**
				 * Unlike the other fields, locale has no snake_case twin and no fallback, so
				 * getLocale returns it as stored, possibly null.
				 */
				public Locale locale;

				/**
				 * area name
				 */
				public String area_name;

				/**
				 * country's code
				 */
				public String area_code;


				/**
				 * country abbreviation like : cn de
				 */
				private String iso_code;

				/**
				 * country abbreviation like : CN DE
				 */
				public String domain_abbreviation;

				/**
				 * English name
				 */
				public String en_name;

				/**
				 * Falls back to area_name only when areaName is null; an empty areaName still
				 * wins. Example: areaName null and area_name "X" returns "X".
				 */
				public String getAreaName() {
						return areaName == null ? area_name : areaName;
				}

				public String getCode() {
						return code == null ? area_code : code;
				}

				public String getDomainAbbreviation() {
						return domainAbbreviation == null ? domain_abbreviation : domainAbbreviation;
				}

				/**
				 * iso_code is private, so outside this class its value is reached only through
				 * this fallback.
				 */
				public String getIsoCode() {
						return isoCode == null ? iso_code : isoCode;
				}

				/**
				 * pinyin has no twin field; a null value becomes "" so the result is never null.
				 */
				public String getPinyin() {
						return pinyin == null ? "" : pinyin;
				}

				public Locale getLocale() {
						return locale;
				}


				@Override
				public int describeContents() {
						return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
						// Parcel stores values without names, so the order of these writes must
						// match the reads in AppCountry(Parcel) exactly; adding or moving one
						// write without the matching read shifts every later field.
						dest.writeString(this.areaName);
						dest.writeString(this.code);
						dest.writeString(this.domainAbbreviation);
						dest.writeString(this.isoCode);
						dest.writeString(this.pinyin);
						dest.writeSerializable(this.locale);
						dest.writeString(this.area_name);
						dest.writeString(this.area_code);
						dest.writeString(this.iso_code);
						dest.writeString(this.domain_abbreviation);
						dest.writeString(this.en_name);
				}

				/**
				 * Reads in the same order writeToParcel wrote, ending with en_name.
				 */
				protected AppCountry(Parcel in) {
						this.areaName = in.readString();
						this.code = in.readString();
						this.domainAbbreviation = in.readString();
						this.isoCode = in.readString();
						this.pinyin = in.readString();
						this.locale = (Locale) in.readSerializable();
						this.area_name = in.readString();
						this.area_code = in.readString();
						this.iso_code = in.readString();
						this.domain_abbreviation = in.readString();
						this.en_name = in.readString();
				}

				/**
				 * Android looks up this static CREATOR to rebuild instances from a Parcel;
				 * createFromParcel hands off to the protected constructor.
				 */
				public static final Creator<AppCountry> CREATOR = new Creator<AppCountry>() {
						@Override
						public AppCountry createFromParcel(Parcel source) {
								return new AppCountry(source);
						}

						@Override
						public AppCountry[] newArray(int size) {
								return new AppCountry[size];
						}
				};

				/**
				 * Prints the raw fields rather than the getter results, so both members of each
				 * camelCase/snake_case pair are visible.
				 */
				@Override
				public String toString() {
						return "AppCountry{" +
										"areaName='" + areaName + '\'' +
										", code='" + code + '\'' +
										", domainAbbreviation='" + domainAbbreviation + '\'' +
										", isoCode='" + isoCode + '\'' +
										", pinyin='" + pinyin + '\'' +
										", locale=" + locale +
										", area_name='" + area_name + '\'' +
										", area_code='" + area_code + '\'' +
										", iso_code='" + iso_code + '\'' +
										", domain_abbreviation='" + domain_abbreviation + '\'' +
										", en_name='" + en_name + '\'' +
										'}';
				}
		}
}
