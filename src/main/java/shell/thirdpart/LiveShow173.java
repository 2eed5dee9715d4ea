package shell.thirdpart;

import shell.gamelib.GameContext;

public class LiveShow173 {

	public static String GAMEID = "187";

	private static boolean IS_OPEN = true;

	public static boolean ON_PLAYING = false;

	public enum Behavior {

		DO_LOGIN, DO_START, DO_STOP, SEND_MSG, SEND_GIFT, GET_ROOM_LIST

	}

	/**
	 * Returns at once; the chosen behavior runs later, queued through GameContext.HANDLER. Does
	 * nothing while IS_OPEN is false.
	 */
	public static void execute(final Behavior behavior, final String... param) {
		if (!IS_OPEN)
			return;
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				switch (behavior) {
				case DO_START:
					doStart(param);
					break;
				case SEND_MSG:
					sendChat(param);
					break;
				case SEND_GIFT:
					sendGift(param);
					break;
				case GET_ROOM_LIST:
					getRoomList(param);
					break;
				// DO_LOGIN and DO_STOP land here and do nothing.
				default:
					break;
				}
			}
		});
	}

	private static void getRoomList(String[] args) {
		String param0 = args[0];
		String param1 = args[1];
	}

	private static void doStart(String[] param) {
		String param0 = param[0];
		String param1 = param[1];
		String param2 = param[2];
	}

	private static void sendChat(String[] param) {
		String param0 = param[0];
	}

	/**
	 * Needs at least seven entries; fewer throws ArrayIndexOutOfBoundsException inside the posted
	 * task, not in execute's caller.
	 */
	private static void sendGift(String[] param) {
		String param0 = param[0];
		String param1 = param[1];
		String param2 = param[2];
		String param3 = param[3];
		String param4 = param[4];
		String param5 = param[5];
		String param6 = param[6];
	}

	public static void setInfoListener() {
		if (!IS_OPEN)
			return;
	}

}
