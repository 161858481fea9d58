// Stand-in for the AdMob SDK: an ad request keeps the targeting it was built with.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {
	static public final int GENDER_MALE = 1;
	static public final int GENDER_FEMALE = 2;

	public final int gender;
	public final Date birthday;

	private AdRequest(Builder builder) {
		gender = builder.gender;
		birthday = builder.birthday;
	}

	static public final class Builder {
		private int gender = 0;
		private Date birthday = null;

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
