/**
 * Package-private byte constants in three runs: FLAG_1 to FLAG_8 count from 0 to 7, FLAG_9 to
 * FLAG_28 alternate 0 and 1, and FLAG_29 to FLAG_52 count from 0 to 23. Values repeat across
 * names, so two different constants can compare equal, and a stored value alone cannot tell which
 * name produced it. They are compile-time constants, so code using them has the values copied in
 * at compile time and must be recompiled when one changes.
 */
class StateFlags {
	static final byte FLAG_1 = 0;

	static final byte FLAG_2 = 1;

	static final byte FLAG_3 = 2;

	static final byte FLAG_4 = 3;

	static final byte FLAG_5 = 4;

	static final byte FLAG_6 = 5;

	static final byte FLAG_7 = 6;

	static final byte FLAG_8 = 7;

	static final byte FLAG_9 = 0;

	static final byte FLAG_10 = 1;

	static final byte FLAG_11 = 0;

	static final byte FLAG_12 = 1;

	static final byte FLAG_13 = 0;

	static final byte FLAG_14 = 1;

	static final byte FLAG_15 = 0;

	static final byte FLAG_16 = 1;

	static final byte FLAG_17 = 0;

	static final byte FLAG_18 = 1;

	static final byte FLAG_19 = 0;

	static final byte FLAG_20 = 1;

	static final byte FLAG_21 = 0;

	static final byte FLAG_22 = 1;

	static final byte FLAG_23 = 0;

	static final byte FLAG_24 = 1;

	static final byte FLAG_25 = 0;

	static final byte FLAG_26 = 1;

	static final byte FLAG_27 = 0;

	static final byte FLAG_28 = 1;

	static final byte FLAG_29 = 0;

	static final byte FLAG_30 = 1;

	static final byte FLAG_31 = 2;

	static final byte FLAG_32 = 3;

	static final byte FLAG_33 = 4;

	static final byte FLAG_34 = 5;

	static final byte FLAG_35 = 6;

	static final byte FLAG_36 = 7;

	static final byte FLAG_37 = 8;

	static final byte FLAG_38 = 9;

	static final byte FLAG_39 = 10;

	static final byte FLAG_40 = 11;

	static final byte FLAG_41 = 12;

	static final byte FLAG_42 = 13;

	static final byte FLAG_43 = 14;

	static final byte FLAG_44 = 15;

	static final byte FLAG_45 = 16;

	static final byte FLAG_46 = 17;

	static final byte FLAG_47 = 18;

	static final byte FLAG_48 = 19;

	static final byte FLAG_49 = 20;

	static final byte FLAG_50 = 21;

	static final byte FLAG_51 = 22;

	static final byte FLAG_52 = 23;
}
