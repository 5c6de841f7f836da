/*
 * Sells in-game items by sending paid text messages: configure loads an item table and a table of
 * numbers and message texts from bundled resources, then restores per-item progress and the
 * running total from a record store. selectItem moves to the ready state and paint draws a prompt
 * for it. Once the state is set to sending, paint starts a thread whose run sends one message
 * through the wireless messaging API. Each successful send advances the item's counter and the
 * total, which are saved back, until the item's full price has been sent; once a nonzero fee limit
 * is reached, items are granted without sending.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsPayment implements Runnable {
	
	
	/**
	 * Matched case-insensitively against the key of each record in the numbers resource, and
	 * replaced by "N7610" when nothing matches.
	 */
	private String itemCode;
	/**
	 * Per-item arrays indexed by item number, sized from the first byte of the item resource;
	 * itemIndexes holds the code that links an item to a number-table entry.
	 */
	private String[] itemNames;
	private byte[] itemFees;
	private byte[] itemIndexes;
	/**
	 * Messages already sent toward the current price of each item, reset to 0 when an item
	 * completes.
	 */
	private byte[] sentCounts;
	/**
	 * Number-table arrays with only the first entryCount slots filled; unfilled codes slots stay
	 * 0.
	 */
	private String[] numbers;
	private String[] messages;
	private byte[] messageFees;
	private byte[] codes;
	private int entryCount = 0;
	private String serviceNumber;
	private boolean showServiceNumber;
	public int stateIdle = 0;
	public int stateReady = 1;
	public int stateSending = 2;
	public int stateFailed = 3;
	public int stateSent = 4;
	public int stateSaveGame = 5;
	/**
	 * While a send is running, paint and run also use 100, which has no named field.
	 */
	public int state = stateIdle;
	public static int layoutNormal = 0;
	public static int layoutSwapped = 1;
	public int layout = layoutNormal;
	public int currentItem = -1;
	/**
	 * Sum of the per-message fees of sent messages, stored as one signed byte, so only -128 to 127
	 * survive a restart.
	 */
	public int accumulatedFee;
	private int feeLimit;
	private int screenWidth;
	private int screenHeight;
	public int selectedIndex = -1;
	private int textColor = 0;
	private String gameCode = "001";
	private MIDlet midlet;

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void paint(Graphics graphics) {
		switch (this.state) {
		// Switching to 100 before starting the thread stops the next repaint from starting a
		// second send, and the blocking SMS call stays off the paint call.
		case 2:
			this.state = 100;
			new Thread(this).start();
			break;
		case 100:
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			drawWrappedText(graphics, "发送中...", this.screenWidth - 20 , 10, 10, 25, this.textColor);
			break;
		case 1:
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			if (isFeeLimitReached()) {
				drawWrappedText(graphics, "您已经付满" + this.feeLimit
						+ "元的付费上限，可以免费购买此功能，点击'确定'继续。" , this.screenWidth - 20, 10, 10, 25, this.textColor);
			} else {
				drawWrappedText(graphics, "共需发送" + getMessageCount(this.currentItem)
						+ "条短信，信息费" + getMessageFee(this.currentItem) + "元/条(不含通信费)。\n已成功发送"
						+ this.sentCounts[this.currentItem] + "条，\n将要发送第"
						+ (this.sentCounts[this.currentItem] + 1) + "条,点击'确定'继续。" , this.screenWidth - 20, 10, 10, 25, this.textColor);
			}
			// Normal layout puts back on the right and OK on the left; swapped layout reverses
			// them.
			if (this.layout == layoutNormal) {
				graphics.drawString("返回", this.screenWidth - 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString("返回", 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", this.screenWidth - 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		// The sent state draws no buttons, unlike the save-game state below, which draws only OK.
		case 4:
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			if (isFeeLimitReached()) {
				drawWrappedText(graphics, "请保存游戏,以保证购买项目生效,请返回游戏!" , this.screenWidth - 20, 10,
						10, 25, this.textColor);
			} else {
				drawWrappedText(graphics, "信息发送成功!请保存游戏,以保证购买项目生效", this.screenWidth - 20, 10,
						10, 25, this.textColor);
			}
			break;
		case 3:
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			drawWrappedText(graphics, "发送第" + (this.sentCounts[this.currentItem] + 1)
					+ "条信息失败,需要重新发送么?" , this.screenWidth - 20, 10, 10, 25, this.textColor);
			if (this.layout == layoutNormal) {
				graphics.drawString("返回", this.screenWidth - 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString("返回", 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", this.screenWidth - 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 5:
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			if (isFeeLimitReached()) {
				drawWrappedText(graphics, "请保存游戏,以保证购买项目生效,请返回游戏!" , this.screenWidth - 20, 10,
						10, 25, this.textColor);
			} else {
				drawWrappedText(graphics, "信息发送成功!请保存游戏,以保证购买项目生效,请返回游戏!" , this.screenWidth - 20,
						10, 10, 25, this.textColor);
			}

			if (this.layout == layoutNormal)
				graphics.drawString("确定", 25, this.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
			else {
				graphics.drawString("确定", this.screenWidth - 25, this.screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			}

			break;
		}
	}

	public void run() {
		this.state = 100;
		// Maps the item's code to its number-table entry; -1 means no entry has that code, and the
		// array access then throws.
		int i = findItemIndex(this.itemIndexes[this.currentItem]);
		sendSms(this.messages[i], this.numbers[i]);
	}

	public void retrySend() {
		// sentCounts is not advanced on failure, so the next paint starts a thread that resends
		// the same message.
		if (this.state == this.stateFailed)
			this.state = this.stateSending;
	}

	public void resetAfterFailure() {
		// Idle has no case in paint, so nothing is drawn afterwards.
		if (this.state == this.stateFailed)
			this.state = this.stateIdle;
	}

	public void configure(MIDlet midlet, String gameCode,
			String itemCode, String itemFile, String numberFile,
			String serviceNumber, boolean showServiceNumber, int feeLimit,
			int layout, int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.itemCode = itemCode;
		// loadNumbers appends at entryCount, so it must start from 0 on every reload.
		this.entryCount = 0;
		this.feeLimit = feeLimit;
		this.layout = layout;
		this.midlet = midlet;
		this.gameCode = gameCode;
		setServiceNumber(serviceNumber);
		setShowServiceNumber(showServiceNumber);
		// Order matters: loadNumbers needs itemCode, and loadPaymentRecord reads itemIndexes and
		// sentCounts, which loadItems creates.
		loadItems(itemFile);
		loadNumbers(numberFile);
		loadPaymentRecord();
	}

	public boolean isFeeLimitReached() {
		boolean bool = false;
		// Example: limit 30 and total 30 give true; limit 0 gives false for any total.
		if ((this.accumulatedFee < this.feeLimit) || (this.feeLimit == 0))
			bool = false;
		else
			bool = true;
		return bool;
	}

	public void loadItems(String fileName) {
		try {
			Object loader = new Object();
			// The leading slash makes the path absolute; a missing resource gives null, and the
			// first read throws into the catch below.
			InputStream in = loader.getClass()
					.getResourceAsStream("/" + fileName);
			// The count is cast to a signed byte, so a value above 127 or end of stream gives a
			// negative size and the allocation throws.
			int count = (byte) in.read();

			this.itemNames = new String[count];
			this.itemFees = new byte[count];
			this.itemIndexes = new byte[count];
			this.sentCounts = new byte[count];
			// Each record is a length-prefixed UTF-8 name, a byte holding the item's total price,
			// and a byte code.
			for (int i = 0; i < count; i++) {
				this.itemNames[i] = readUtf8String(in);

				this.itemFees[i] = ((byte) in.read());
				this.itemIndexes[i] = ((byte) in.read());

				this.sentCounts[i] = 0;
			}
			in.close();
			loader = null;
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadSMC Err: " + e.toString());
		}
	}

	public void loadNumbers(String fileName) {
		int found = 0;

		byte[] header = new byte[2];
		try {
			Object loader = new Object();
			InputStream in = loader.getClass()
					.getResourceAsStream("/" + fileName);

			header[0] = ((byte) in.read());
			header[1] = ((byte) in.read());

			// Little-endian record count; for example, bytes 0x2C then 0x01 give 300.
			short total = (short) (header[1] << 8 | header[0] & 0xFF);

			// total is how many records to scan, while count sizes the arrays and caps how many
			// matching records are kept.
			byte count = (byte) in.read();

			this.numbers = new String[count];
			this.messages = new String[count];
			this.messageFees = new byte[count];
			this.codes = new byte[count];
			for (int j = 0; j < total; j++) {
				// A matching record holds a code byte, a number string, a message string and a
				// per-message fee byte.
				if (readUtf8String(in).toLowerCase().equals(
						this.itemCode.toLowerCase())) {
					found = 1;

					this.codes[this.entryCount] = ((byte) in.read());

					this.numbers[this.entryCount] = readUtf8String(in);

					this.messages[this.entryCount] = readUtf8String(in);

					this.messageFees[this.entryCount] = ((byte) in
							.read());
					this.entryCount += 1;

					// Stops once the arrays are full; with count 0 the first match throws, and the
					// empty catch below swallows it.
					if (this.entryCount >= this.codes.length)
						break;
				} else {
					// Records carry no overall length, so a non-matching one is skipped field by
					// field.
					in.read();

					readUtf8String(in);

					readUtf8String(in);

					in.read();
				}
			}
			in.close();
			// no entries for this model: read the default model's entries instead
			if (found == 0) {
				// entryCount is still 0 here because nothing matched, and itemCode stays replaced
				// for any later reload.
				this.itemCode = "N7610";

				InputStream fallbackIn = loader.getClass()
						.getResourceAsStream("/" + fileName);

				header[0] = ((byte) fallbackIn.read());
				header[1] = ((byte) fallbackIn.read());

				total = (short) (header[1] << 8 | header[0] & 0xFF);

				count = (byte) fallbackIn.read();
				for (int j = 0; j < total; j++) {
					if (readUtf8String(fallbackIn).toLowerCase()
							.equals(this.itemCode.toLowerCase())) {
						this.codes[this.entryCount] = ((byte) fallbackIn
								.read());

						this.numbers[this.entryCount] = readUtf8String(fallbackIn);

						this.messages[this.entryCount] = readUtf8String(fallbackIn);

						this.messageFees[this.entryCount] = ((byte) fallbackIn
								.read());
						this.entryCount += 1;
						if (this.entryCount >= this.codes.length)
							break;
					} else {
						fallbackIn.read();

						readUtf8String(fallbackIn);

						readUtf8String(fallbackIn);

						fallbackIn.read();
					}
				}
				fallbackIn.close();
				fallbackIn = null;
			}
			System.gc();
		} catch (Exception e) {
		}
	}

	public int getItemCount() {
		return this.itemFees.length;
	}

	public void setServiceNumber(String number) {
		this.serviceNumber = number;
	}

	public void setShowServiceNumber(boolean show) {
		this.showServiceNumber = show;
	}

	public void selectItem(int item, int index) {
		this.currentItem = item;
		this.state = this.stateReady;
		this.selectedIndex = index;
	}

	private void sendSms(String text, String number) {
		boolean sent = true;
		MessageConnection connection = null;
		try {
			// Nothing is sent once the limit is reached: the counter is cleared and the state
			// jumps to sent, so the item is granted.
			if (isFeeLimitReached()) {
				this.sentCounts[this.currentItem] = 0;
				this.state = this.stateSent;
				return;
			}
			String address = "sms://" + number;
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection
					.newMessage("text");
			message.setAddress(address);
			message.setPayloadText(text);
			connection.send(message);

			// Example: item fee 6 and message fee 2 give 3 messages; after the first send the
			// count is 1 and the state is ready, so paint prompts for the second, and the third
			// send resets the count and sets sent.
			this.sentCounts[this.currentItem] = ((byte) (this.sentCounts[this.currentItem] + 1));
			this.accumulatedFee += getMessageFee(this.currentItem);
			if (this.sentCounts[this.currentItem] >= getMessageCount(this.currentItem)) {
				this.sentCounts[this.currentItem] = 0;
				this.state = this.stateSent;
			} else {
				this.state = this.stateReady;
			}
			// Saved only after a send, so a failed send leaves the stored progress unchanged.
			savePaymentRecord();
		} catch (SecurityException e) {
			// Both security and I/O failures leave sentCounts untouched, so a retry sends the same
			// message number again.
			this.state = this.stateFailed;
			sent = false;
		} catch (IOException e) {
			e.printStackTrace();
			this.state = this.stateFailed;
			sent = false;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
	}

	public String getItemDescription(int item) {
		String str = "";
		// Shows the per-message fee, the number of messages and the total, then a service-number
		// line when enabled.
		str = this.itemNames[item] + "," + "信息费" + getMessageFee(item)
				+ "元/条" + "(共发送" + getMessageCount(item) + "条短信," + "合计"
				+ getItemFee(item) + "元)" + ",不含通信费。";
		if (this.showServiceNumber) {
			str = str + "\n" + "客服电话:" + this.serviceNumber;
		}
		return str;
	}

	public String getItemName(int item) {
		String str = "";
		str = this.itemNames[item];
		if (this.showServiceNumber) {
			str = str + "\n" + "客服电话:" + this.serviceNumber;
		}
		return str;
	}

	public int getMessageCount(int item) {
		// Integer division: item fee 5 and message fee 2 give 2 messages; a message fee of 0
		// throws ArithmeticException.
		return getItemFee(item) / getMessageFee(item);
	}

	public int getItemFee(int item) {
		return this.itemFees[item];
	}

	public int getMessageFee(int item) {
		return this.messageFees[findItemIndex(this.itemIndexes[item])];
	}

	private int findItemIndex(int code) {
		int i = -1;

		// Scans every slot, including unfilled ones holding 0; the first match wins.
		for (int j = 0; j < this.codes.length; j++)
			if (this.codes[j] == code) {
				i = j;
				break;
			}
		return i;
	}

	private String readUtf8String(InputStream in) {
		String str = null;
		try {
			byte[] lengthBytes = new byte[2];
			in.read(lengthBytes);
			// Little-endian length, for example 0x05 then 0x00 gives 5; the cast to short makes
			// lengths above 32767 negative, so allocation throws.
			short s = (short) ((lengthBytes[1] & 0xFF) << 8 | lengthBytes[0] & 0xFF);

			byte[] data = new byte[s];
			in.read(data, 0, s);

			str = new String(data, "UTF-8");
		} catch (Exception e) {
			System.out.println("GetUTF8String Err: " + e.toString());
		}
		// Null on any failure; callers that call toLowerCase on it then throw into their own
		// catch.
		return str;
	}

	// record 1 holds the sent count of each item as digits, record 2 the accumulated fee
	private final void loadPaymentRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"PaymentDB", true);
			String str = new String();
			// A fresh store gets record 1 with one '0' character per item and record 2 with a
			// single zero byte; MIDP numbers the first two records 1 and 2.
			if (store.getNumRecords() == 0) {
				System.out.println("init db");
				for (int j = 0; j < this.itemIndexes.length; j++) {
					str = str + "0";
				}
				byte[] counts = str.getBytes();
				byte[] fee = new byte[1];

				store.addRecord(counts, 0,
						counts.length);

				store.addRecord(fee, 0, fee.length);
			}
			store.closeRecordStore();
			store = RecordStore.openRecordStore("PaymentDB", false);
			byte[] record = store.getRecord(1);
			for (int j = 0; j < this.itemIndexes.length; j++) {
				// Each character is one digit, so '3' gives 3.
				this.sentCounts[j] = ((byte)(record[j] - '0'));
			}
			record = null;

			record = store.getRecord(2);
			this.accumulatedFee = record[0];
			System.out.println("累计消费=" + this.accumulatedFee);
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("GetPaymentDB error: " + e.toString());
		}
	}

	private final void savePaymentRecord() {
		try {
			// Opened without create, so it relies on loadPaymentRecord having made the store;
			// otherwise the error is printed.
			RecordStore store = RecordStore.openRecordStore("PaymentDB", false);
		
			if (store.getNumRecords() > 0) {
				String str = new String();
				for (int j = 0; j < this.itemIndexes.length; j++) {
					// Each count is appended as decimal text, so the one-character-per-item layout
					// read back on load holds only while every count is 0 to 9.
					str = str + this.sentCounts[j];
				}

				byte[] counts = str.getBytes();
				store.setRecord(1, counts, 0, counts.length);
				counts = null;
				byte[] fee = new byte[1];
				// The cast keeps the low 8 bits, so a total of 200 is read back as -56.
				fee[0] = ((byte)this.accumulatedFee);

				store.setRecord(2, fee, 0, fee.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("UpdatePaymentDB error: " + e.toString());
		}
	}

	// returns the length of the next line, or 0 when the rest of the text fits
	public int measureLineBreak(String text, Font font, int maxWidth) {
		int width = 0;
		// Example: with 6-pixel characters and maxWidth 20, the width reaches 24 at index 3, so 3
		// is returned.
		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			
			if (c == '\n') {
				// The newline is counted in the returned length, so the caller skips past it.
				return j + 1;
			}
			
			width += font.charWidth(c);
			// If the first character alone is too wide, this returns 0, which the caller treats as
			// the rest fitting.
			if (width > maxWidth)
				return j;
		}
		
		return 0;
	}

	public int drawWrappedText(Graphics graphics, String text,
			int maxWidth, int x, int y, int lineHeight,
			int color) {
		int lines = 0;
		int top = y;
		graphics.setColor(color);
		
		while (true) {
			int breakAt = measureLineBreak(text, graphics.getFont(), maxWidth);
			
			if (breakAt == 0) {
				// Lines below the screen bottom are counted but not drawn; anchor 0 places the
				// text by its top-left corner.
				if ((y >= top) && (y < this.screenHeight)) {
					graphics.drawString(text, x, y, 0);
				}
				lines++;
				return lines;
			}
			String line;
			// The newline is dropped from the drawn line but still cut from the remaining text.
			if (text.charAt(breakAt - 1) == '\n')
				line = text.substring(0, breakAt - 1);
			else
				line = text.substring(0, breakAt);
			if ((y >= top) && (y < this.screenHeight)) {
				graphics.drawString(line, x, y, 0);
			}
			
			lines++;
			// Example: "ab\ncd" draws "ab", leaves "cd", then draws "cd" on the next line and
			// returns 2.
			text = text.substring(breakAt, text.length());
			y += lineHeight;
		}
		
	}

	// sending on a null connection always throws, so this returns false
	public boolean isSmsAvailable() {
		boolean available = true;
		MessageConnection connection = null;
		try {
			connection.send(null);
			available = true;
		} catch (Exception e) {
			available = false;
		}
		return available;
	}
}
