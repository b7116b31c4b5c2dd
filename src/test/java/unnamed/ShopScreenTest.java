package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop as the game opens it on the map: buying (script command 20), selling at the merchant and shops' categories. */
public class ShopScreenTest {
	private static GameController game;

	@BeforeClass
	public static void newGameOnTheMap() {
		Phone.newGame();
		game = Phone.game();
	}

	/** A test that failed inside the shop leaves it, so that the next one starts on the map. */
	@After
	public void leaveTheShop() {
		// At most four soft-right presses, so a shop that never closes cannot hang the teardown;
		// the loop stops as soon as the scene is no longer the shop.
		for (int i = 0; i < 4 && state(game) instanceof ShopScreen; i++) {
			Phone.press(Phone.SOFT_R);
		}
	}

	private static Scene state(GameController g) {
		return (Scene) Phone.field(g, "currentState");
	}

	/**
	 * Waits until the scene is or is not the shop, as asked, and the controller's state lock is
	 * off, so the keys that follow reach a settled scene. It returns the shop instance either way.
	 */
	private static ShopScreen waitForState(final boolean shop) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return state(game) instanceof ShopScreen == shop && !((Boolean) Phone.field(game, "stateLocked")).booleanValue();
			}
		});
		return ShopScreen.getInstance();
	}

	private static int owned(int bag, int id) {
		return ItemInventory.findSlotKey((byte) bag, (byte) id) & 0xFFFF;
	}

	private static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
		}
	}

	@Test
	public void buyingAtTheMerchantTakesTheMoneyAndTheScriptWaits() {
		game.loadScript("商人", new String[][] {{"0", "20", "1"}, {"1", "2", "SHOPPED"}}, -1, (byte) 2, null);
		game.startScript(true);
		ShopScreen shop = waitForState(true);
		// The first item of goods row 5. The test counts it in bag 5.
		int id = ((byte[][]) Phone.field(shop, "goods"))[5][0];
		int price = DataTable.getCount(id), money = GameState.getScore(), before = owned(5, id);

		// Money drops by the quantity times the price. For example, two at 30 take 60.
		press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE); // two of the first item
		assertEquals(money - 2 * price, GameState.getScore());
		assertEquals(before + 2, owned(5, id));

		// Makes sure 99 really costs more than the money held; otherwise the refusal below would
		// check nothing.
		assertTrue(99 * price > GameState.getScore());
		press(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.FIRE, Phone.FIRE); // 99 of them: not enough money
		assertEquals(money - 2 * price, GameState.getScore());
		assertEquals(before + 2, owned(5, id));

		assertTrue(game.isScriptRunning());
		assertEquals(0, GameProgress.getEventCount("SHOPPED"));
		Phone.press(Phone.SOFT_R);
		waitForState(false);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return !game.isScriptRunning();
			}
		});
		assertTrue(state(game) instanceof GameMap);
		assertEquals(1, GameProgress.getEventCount("SHOPPED"));
	}

	@Test
	public void sellingAtTheMerchantPaysThirtyPercentForNoMoreThanIsOwned() {
		Phone.enterMap(0, 64, 232, 1); // below the merchant, facing him
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals("\u5ba2\u5b98,\u8981\u4e70\u8fd8\u662f\u8981\u5356?", Phone.readText());
		Phone.choose(2); // 出售
		waitForState(true);
		int key = ItemInventory.getSlotKey((byte) 5, 0), id = key >>> 16, count = key & 0xFFFF;
		int money = GameState.getScore();
		assertTrue(count > 1);

		// straight after entering: the quantity wraps round to the count owned, one less sells all but one
		press(Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// The sale pays 30 percent of the total, rounded down once. For example, 3 items at 50 pay
		// 3 * 50 * 30 / 100 = 45.
		assertEquals(money + (count - 1) * DataTable.getCount(id) * 30 / 100, GameState.getScore());
		assertEquals(1, owned(5, id));

		int special = 0;
		// Category 0 items cannot be sold. DOWN moves the cursor in step with the scan, so it
		// stops on the first such item in bag 5.
		while (DataTable.getCategory(ItemInventory.getSlotKey((byte) 5, special) >>> 16) != 0) {
			special++;
			Phone.press(Phone.DOWN);
		}
		int specialId = ItemInventory.getSlotKey((byte) 5, special) >>> 16, specials = owned(5, specialId);
		press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE); // refused: "该物品不能出售"
		assertEquals(specials, owned(5, specialId));

		Phone.press(Phone.SOFT_R);
		waitForState(false);
		Phone.scriptEnds();
	}

	@Test
	public void aShopShowsOnlyTheCategoriesItStocks() {
		game.setShopMode(true, 1);
		game.changeSubState(8);
		// Shop 1 is only opened and closed here; the category check is on shop 2.
		Phone.press(Phone.SOFT_R); // shop 1 stocks every category
		waitForState(false);

		game.setShopMode(true, 2); // shop 2 stocks weapons only
		game.changeSubState(8);
		waitForState(true);
		int money = GameState.getScore(), heads = ItemInventory.getList((byte) 1).size();
		// Shop 2 has no heads, so these presses buy nothing and bag 1 keeps its size.
		press(Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE); // heads: nothing to buy
		assertEquals(money, GameState.getScore());
		assertEquals(heads, ItemInventory.getList((byte) 1).size());
		Phone.press(Phone.SOFT_R);
		waitForState(false);
	}
}
