/*
 * Runs a modal shop panel that either buys the goods listed for a shop or sells items from the
 * player's inventory, depending on the mode set beforehand. setMode is expected before enter,
 * because enter's call to refreshCategory branches on the mode; exitShop needs the switcher from
 * setScreenSwitcher. enter loads the shop's goods lists from a text resource into six per-category
 * byte arrays. keyPressed drives a three-step browse, quantity and confirm flow that changes score
 * and inventory, and paint redraws the panel from the shared cursor, scroll, quantity and message
 * fields. Money is the game score: purchases subtract the full price and sales add thirty percent
 * of the base price.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton scene; the one instance keeps its cursor and goods between visits, and enter rebuilds
 * them.
 */
public final class ShopScreen extends Scene {
	private static ShopScreen instance;
	/**
	 * Receives changeSubState when the shop is left, so it must be set before exitShop runs or
	 * that call dereferences null.
	 */
	private GameController screenSwitcher;
	/**
	 * When true, leaving a shop whose shopType is not 0 calls GameController.refresh before
	 * switching sub-state.
	 */
	private boolean resumeScript;
	// -1 sells items from the inventory, any other value buys from the shop's goods
	private byte mode;
	/**
	 * Selects the title drawn for 0, 1 or 2; 0 also locks the buy tabs to category 5 and sends
	 * exit to sub-state 1 instead of 0.
	 */
	private byte shopType;
	/**
	 * Item ids for sale, one array per tab 0..5, filled by enter from the weapons, heads, armours,
	 * shoes, jewelrys and items lists in that order; a null row means that tab has no goods.
	 */
	private byte[][] goods = new byte[6][];
	/**
	 * Top-left corner of the panel, centred on the screen in the constructor.
	 */
	private int originX;
	private int originY;
	private int panelWidth = 176;
	private int panelHeight = 204;
	/**
	 * Width of the selection rectangle: the panel width less a 6-pixel margin on each side, 164
	 * for the 176-wide panel.
	 */
	private int listWidth;
	private int rowHeight;
	/**
	 * Vertical padding that centres a line of text inside a 20-pixel row.
	 */
	private int textOffset;
	/**
	 * Visible row of the cursor, 0..4, because five rows are drawn; the selected list index is
	 * always cursorRow + scrollRow.
	 */
	private byte cursorRow = 0;
	/**
	 * Index of the first visible row within the current list.
	 */
	private byte scrollRow = 0;
	/**
	 * Entries in the current tab's list; zero blocks the quantity step and hides the cursor box.
	 */
	private int itemCount = 0;
	/**
	 * Amount chosen in state 1; it starts at 1 and is set back to 1 after each confirm or cancel.
	 */
	private byte quantity = 1;
	/**
	 * Upper bound when selling, taken from the selected inventory entry's count; buying uses a
	 * fixed 99 instead.
	 */
	private byte maxQuantity = 99;
	// 0 = browsing, 1 = choosing quantity, 2 = confirming
	private byte state = 0;
	/**
	 * Pixel width of the selected item's description, which decides when the marquee in paint
	 * wraps around.
	 */
	private int descriptionWidth;
	/**
	 * Current x offset of the scrolling description, relative to the panel's left edge.
	 */
	private int scrollX;
	/**
	 * Selected tab, 0..5; tab 5 takes names, texts and prices from DataTable, every other tab from
	 * ItemTable.
	 */
	private byte category;
	/**
	 * While true the result banner is drawn, and the next key press only dismisses it.
	 */
	private boolean showMessage = false;
	/**
	 * Selects the result banner; paint maps values 0..3 to messages[5]..messages[8].
	 */
	private byte messageType = 0;
	// inventory entry: item id in the high 16 bits, count in the low 16 bits
	private int currentEntry = 0;
	/**
	 * Index 0 is the empty-list text, 1 to 4 are the buy and sell prompts, and 5 to 8 are the
	 * result banners.
	 */
	private String[] messages = new String[]{"空列表,无可用物品", "购买数量", "是否确定购买", "出售数量", "是否确定出售", "购买成功", "金钱不足,无法购买", "出售成功", "该物品不能出售"};
	/**
	 * Holds the row name being drawn so its measured width can place the count text right after
	 * it.
	 */
	private String itemName = null;

	/**
	 * Centres the panel and derives the row layout from Resources.charWidth as read at
	 * construction. Example: with charWidth 12, textOffset is (20 - 12) / 2 = 4.
	 */
	private ShopScreen() {
		this.originX = (GameConfig.screenWidth - this.panelWidth) / 2;
		this.originY = (GameConfig.screenHeight - this.panelHeight) / 2;
		this.listWidth = this.panelWidth - 6 * 2;
		this.rowHeight = 20;
		this.textOffset = (this.rowHeight - Resources.charWidth) / 2;
	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static ShopScreen getInstance() {
		if (instance == null) {
			instance = new ShopScreen();
		}

		return instance;
	}

	/**
	 * Handles one key per call: the first press after a result banner only clears it; otherwise
	 * the sell branch (mode -1) or the buy branch runs the step for the current state. Keys match
	 * either the configured GameConfig codes or the MIDP keypad codes 50, 56, 52, 54, 53 and 48,
	 * which are the keys 2, 8, 4, 6, 5 and 0.
	 */
	public final void keyPressed(int keyCode) {
		if (this.showMessage) {
			this.showMessage = false;
		} else {
			switch (this.mode) {
				case -1:
					sellKeys:
					{
						switch (this.state) {
							case 0:
								// Every key but up is handled in this chain; the up handling comes
								// after it.
								if (GameConfig.keyUp != keyCode && 50 != keyCode) {
									if (GameConfig.keyDown == keyCode || 56 == keyCode) {
										// Down moves the cursor within the five visible rows, then
										// scrolls once it is on the last one. Example: with 7
										// items and cursorRow 4, scrollRow goes 0, 1, 2, selecting
										// index 6, and then stops.
										if (this.cursorRow < 4) {
											if (this.cursorRow < this.itemCount - 1) {
												++this.cursorRow;
											}
										} else if (this.scrollRow + this.cursorRow < this.itemCount - 1) {
											++this.scrollRow;
										}

										if (this.itemCount > 0) {
											// Re-reads the selected inventory entry so that the
											// description width and the sell limit follow the
											// cursor.
											this.currentEntry = ItemInventory.getSlotKey(this.category, this.cursorRow + this.scrollRow);
											this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.currentEntry >>> 16)) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.currentEntry >>> 16));
											// The low 16 bits are the owned count, which caps how
											// many can be sold.
											this.maxQuantity = (byte) (this.currentEntry & '\uffff');
										}
										break sellKeys;
									}

									if (GameConfig.keyLeft == keyCode || 52 == keyCode) {
										// The pre-decrement wraps: from tab 0 the value becomes -1
										// and is replaced by 5.
										this.category = --this.category > -1 ? this.category : 5;
										// refreshCategory puts the cursor back on the first entry,
										// so the entry re-read below is index 0.
										this.refreshCategory(this.category);
										if (this.itemCount > 0) {
											this.currentEntry = ItemInventory.getSlotKey(this.category, this.cursorRow + this.scrollRow);
											this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.currentEntry >>> 16)) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.currentEntry >>> 16));
											this.maxQuantity = (byte) (this.currentEntry & '\uffff');
										}
										break sellKeys;
									}

									if (GameConfig.keyRight == keyCode || 54 == keyCode) {
										this.category = ++this.category < 6 ? this.category : 0;
										this.refreshCategory(this.category);
										if (this.itemCount > 0) {
											this.currentEntry = ItemInventory.getSlotKey(this.category, this.cursorRow + this.scrollRow);
											this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.currentEntry >>> 16)) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.currentEntry >>> 16));
											this.maxQuantity = (byte) (this.currentEntry & '\uffff');
										}
										break sellKeys;
									}

									// Confirming needs at least one entry; a tab 5 entry whose
									// DataTable category is 0 raises banner 3 and never reaches
									// the quantity step.
									if (GameConfig.keyFire == keyCode || GameConfig.keySoftLeft == keyCode || 53 == keyCode) {
										if (this.itemCount < 1) {
											return;
										}

										switch (this.category) {
											// Falls through to default when the entry may be sold.
											case 5:
												if (DataTable.getCategory(this.currentEntry >>> 16) == 0) {
													this.showMessage = true;
													this.messageType = 3;
													return;
												}
											default:
												this.state = 1;
												return;
										}
									}

									// The right soft key leaves the shop from the browse state.
									if (GameConfig.keySoftRight == keyCode) {
										this.exitShop();
										return;
									}
									break;
								}

								// Up moves the cursor, then scrolls back once the cursor is
								// already on the top row.
								if (this.cursorRow > 0) {
									--this.cursorRow;
								} else if (this.scrollRow > 0) {
									--this.scrollRow;
								}

								if (this.itemCount > 0) {
									this.currentEntry = ItemInventory.getSlotKey(this.category, this.cursorRow + this.scrollRow);
									this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.currentEntry >>> 16)) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.currentEntry >>> 16));
									this.maxQuantity = (byte) (this.currentEntry & '\uffff');
								}
								break sellKeys;
							case 1:
								if (GameConfig.keyLeft != keyCode && 52 != keyCode) {
									if (GameConfig.keyRight == keyCode || 54 == keyCode) {
										// Right raises the amount and wraps to 1 past the owned
										// count. Example: with maxQuantity 3, a quantity of 3 goes
										// to 1.
										if (this.quantity < this.maxQuantity) {
											++this.quantity;
										} else {
											this.quantity = 1;
										}
										break sellKeys;
									}

									if (GameConfig.keyFire == keyCode || GameConfig.keySoftLeft == keyCode || 53 == keyCode) {
										this.state = 2;
										return;
									}

									if (GameConfig.keySoftRight == keyCode) {
										this.state = 0;
										this.quantity = 1;
										return;
									}
									break;
								}

								// Left lowers the amount and wraps from 1 up to maxQuantity.
								if (this.quantity > 1) {
									--this.quantity;
								} else {
									this.quantity = this.maxQuantity;
								}
								break sellKeys;
							case 2:
								if (GameConfig.keyFire != keyCode && GameConfig.keySoftLeft != keyCode && 53 != keyCode) {
									if (GameConfig.keySoftRight == keyCode) {
										this.state = 0;
										this.quantity = 1;
										return;
									}
								} else {
									// The sale price is 30% of the base price, and the product is
									// formed before dividing. Example: 3 items at 15 give 3 * 15 *
									// 30 / 100 = 1350 / 100 = 13, where rounding per item would
									// give 3 * 4 = 12.
									int price = 0;
									switch (this.category) {
										case 5:
											price = this.quantity * DataTable.getCount(this.currentEntry >>> 16) * 30 / 100;
											break;
										default:
											price = this.quantity * ItemTable.getPrice(this.currentEntry >>> 16) * 30 / 100;
											break;
									}

									this.showMessage = true;
									this.messageType = 2;
									// Money is credited before the items are removed;
									// refreshCategory then recounts the list and returns the
									// cursor to the top.
									GameState.addScore(price);
									ItemInventory.removeItemAt(this.category, this.cursorRow + this.scrollRow, this.quantity);
									this.refreshCategory(this.category);
									if (this.itemCount > 0) {
										this.currentEntry = ItemInventory.getSlotKey(this.category, this.cursorRow + this.scrollRow);
										this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.currentEntry >>> 16)) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.currentEntry >>> 16));
										this.maxQuantity = (byte) (this.currentEntry & '\uffff');
									}

									// After a sale the flow returns to browsing with the quantity
									// reset.
									this.state = 0;
									this.quantity = 1;
									return;
								}
						}
					}
					break;
				default:
					buyKeys:
					switch (this.state) {
						case 0:
							if (GameConfig.keyUp != keyCode && 50 != keyCode) {
								if (GameConfig.keyDown != keyCode && 56 != keyCode) {
									if (GameConfig.keyLeft != keyCode && 52 != keyCode) {
										if (GameConfig.keyRight != keyCode && 54 != keyCode) {
											// Buying confirms only with fire or the 5 key, not
											// with the left soft key as selling does.
											if (GameConfig.keyFire == keyCode || 53 == keyCode) {
												if (this.itemCount < 1) {
													return;
												}

												this.state = 1;
												return;
											}

											if (GameConfig.keySoftRight != keyCode) {
												// The 0 key adds 999999 to the score, but only when
												// GameConfig.consoleMode is on.
												if (48 == keyCode && GameConfig.consoleMode) {
													GameState.addScore(999999);
													return;
												}
												break buyKeys;
											}

											this.exitShop();
											return;
										}

										// Right: a shopType 0 shop stays on tab 5; other shops
										// cycle through all six goods arrays, wrapping from 5 to
										// 0.
										this.category = this.shopType == 0 ? 5 : (++this.category < this.goods.length ? this.category : 0);
										this.refreshCategory(this.category);
										return;
									}

									// Left: a shopType 0 shop stays on tab 5; other shops wrap
									// from 0 back to goods.length - 1.
									this.category = this.shopType == 0 ? 5 : (byte) (--this.category > -1 ? this.category : this.goods.length - 1);
									this.refreshCategory(this.category);
									return;
								}

								if (this.cursorRow < 4) {
									if (this.cursorRow < this.itemCount - 1) {
										++this.cursorRow;
									}
								} else if (this.scrollRow + this.cursorRow < this.itemCount - 1) {
									++this.scrollRow;
								}

								if (this.itemCount > 0) {
									// Buy mode reads the item id straight from the goods array,
									// since there is no inventory entry to decode.
									this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.goods[this.category][this.cursorRow + this.scrollRow])) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.goods[this.category][this.cursorRow + this.scrollRow]));
								}
								return;
							}

							if (this.cursorRow > 0) {
								--this.cursorRow;
							} else if (this.scrollRow > 0) {
								--this.scrollRow;
							}

							if (this.itemCount > 0) {
								this.descriptionWidth = this.category == 5 ? Resources.smallFont.stringWidth(DataTable.getText(this.goods[this.category][this.cursorRow + this.scrollRow])) : Resources.smallFont.stringWidth(ItemTable.getDescription(this.goods[this.category][this.cursorRow + this.scrollRow]));
							}
							return;
						// The buy quantity wraps within 1..99, whatever the player's money is.
						case 1:
							if (GameConfig.keyLeft != keyCode && 52 != keyCode) {
								if (GameConfig.keyRight == keyCode || 54 == keyCode) {
									if (this.quantity < 99) {
										++this.quantity;
									} else {
										this.quantity = 1;
									}
									break buyKeys;
								}

								if (GameConfig.keyFire == keyCode || GameConfig.keySoftLeft == keyCode || 53 == keyCode) {
									this.state = 2;
									return;
								}

								if (GameConfig.keySoftRight == keyCode) {
									this.state = 0;
									this.quantity = 1;
									return;
								}
								break;
							}

							if (this.quantity > 1) {
								--this.quantity;
							} else {
								this.quantity = 99;
							}
							break buyKeys;
						case 2:
							if (GameConfig.keyFire != keyCode && GameConfig.keySoftLeft != keyCode && 53 != keyCode) {
								if (GameConfig.keySoftRight == keyCode) {
									this.state = 0;
									this.quantity = 1;
								}
							} else {
								// The purchase price is the full base price times the quantity.
								// Example: 2 items at 120 with 200 money gives 240 > 200, so
								// banner 1 shows and nothing is bought.
								int currentScore = 0;
								currentScore = GameState.getScore();
								int price = 0;
								price = this.category == 5 ? this.quantity * DataTable.getCount(this.goods[this.category][this.cursorRow + this.scrollRow]) : this.quantity * ItemTable.getPrice(this.goods[this.category][this.cursorRow + this.scrollRow]);
								this.showMessage = true;
								Log.log(new StringBuffer("当前金钱为:").append(currentScore).toString());
								Log.log(new StringBuffer("物品价格为:").append(price).toString());
								// Money is deducted and the item added only when the whole price
								// is affordable; the banner shows in both cases.
								if (price <= currentScore) {
									this.messageType = 0;
									GameState.addScore(-price);
									ItemInventory.addItem(this.category, this.goods[this.category][this.cursorRow + this.scrollRow], this.quantity);
								} else {
									this.messageType = 1;
								}

								this.state = 0;
								this.quantity = 1;
								return;
							}
					}
			}
		}
	}

	/**
	 * Resets the cursor and recounts the given tab's entries for the current mode. Sell mode also
	 * preloads the first inventory entry and its sell limit. Buy mode leaves itemCount at 0 for a
	 * null or empty goods row.
	 */
	private void refreshCategory(byte category) {
		this.cursorRow = 0;
		this.scrollRow = 0;
		this.itemCount = 0;
		switch (this.mode) {
			case -1:
				if (ItemInventory.getList(category).size() > 0) {
					this.itemCount = ItemInventory.getList(category).size();
					this.currentEntry = ItemInventory.getSlotKey(category, 0);
					this.maxQuantity = (byte) (this.currentEntry & '\uffff');
				}
				break;
			default:
				if (this.goods[category] != null && this.goods[category].length > 0) {
					this.itemCount = this.goods[category].length;
				}
		}

	}

	/**
	 * Key releases and pointer presses are ignored; the shop reacts only to keyPressed.
	 */
	public final void keyReleased(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
	}

	/**
	 * Draws the panel in layers: frame, title, money, tabs, the mode's list, and finally the
	 * result banner on top. It also advances the description marquee, so the text moves once per
	 * paint call.
	 */
	public final void paint(Graphics g) {
		g.setFont(Resources.smallFont);
		HudPainter.drawDarkBox(g, this.originX, this.originY, this.panelWidth, this.panelHeight);
		g.setColor(15116077);
		// The title depends on shopType; values outside 0..2 draw no title.
		switch (this.shopType) {
			case 0:
				g.drawString("战斗商店", this.originX + 2, this.originY + 2, 20);
				break;
			case 1:
				g.drawString("杂货铺", this.originX + 2, this.originY + 2, 20);
				break;
			case 2:
				g.drawString("神秘商店", this.originX + 2, this.originY + 2, 20);
		}

		GameState.drawScore(g, this.originX + this.panelWidth - 8, this.originY + 30);
		// A shopType 0 shop shows only the highlighted image for tab 5. Other shops draw every
		// plain tab, then overlay the highlighted image of the selected tab at the same x step.
		switch (this.shopType) {
			case 0:
				g.drawImage(GameResources.shopTitles2[5], 0 + this.originX, 40 + this.originY, 20);
				break;
			default:
				for (int index = 0; index < GameResources.shopTitles.length; ++index) {
					g.drawImage(GameResources.shopTitles[index], 0 + this.originX + GameResources.shopTitles2[index].getWidth() * index, 40 + this.originY, 20);
				}

				g.drawImage(GameResources.shopTitles2[this.category], 0 + this.originX + GameResources.shopTitles2[this.category].getWidth() * this.category, 40 + this.originY, 20);
		}

		// The marquee moves 2 pixels left until the text is wholly past the panel's left edge,
		// then restarts at the right edge. Example: a width of 100 runs 176, 174, down to -100,
		// then 176 again.
		this.scrollX = this.scrollX > -this.descriptionWidth ? this.scrollX - 2 : this.panelWidth;
		g.setColor(16777215);
		Scene.clipToScreen(g);
		switch (this.mode) {
			case -1:
				this.drawSellList(g, this.originX, this.originY + 60);
				break;
			default:
				this.drawItemList(g, this.originX, this.originY + 60);
		}

		Scene.clipToScreen(g);
		if (this.showMessage) {
			g.setColor(4473924);
			// The banner is a filled strip one row plus 4 pixels high at mid-screen, with a white
			// outline inset by one pixel.
			g.fillRect(this.originX, GameConfig.halfHeight - 4, this.panelWidth, this.rowHeight + 4);
			g.setColor(16777215);
			g.drawRect(this.originX + 1, GameConfig.halfHeight - 3, this.panelWidth - 2, this.rowHeight + 2);
			// messageType n shows messages[n + 5]; any other value leaves the banner empty.
			switch (this.messageType) {
				case 0:
					g.drawString(this.messages[5], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + this.textOffset - 2, 17);
					break;
				case 1:
					g.drawString(this.messages[6], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + this.textOffset - 2, 17);
					break;
				case 2:
					g.drawString(this.messages[7], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + this.textOffset - 2, 17);
					break;
				case 3:
					g.drawString(this.messages[8], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + this.textOffset - 2, 17);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Lists up to five inventory entries from scrollRow, each with its name, " x " and count, and
	 * its 30% sale price right-aligned. Below them come the marquee description of currentEntry
	 * 160 pixels under the list top, the cursor box, and the popup or soft-key icons for the
	 * state. The originX and originY parameters shadow the fields: rows use the passed origin,
	 * while the icons use the fields.
	 */
	private void drawSellList(Graphics g, int originX, int originY) {
		g.setFont(Resources.smallFont);
		g.setColor(16777215);
		if (this.itemCount > 0) {
			switch (this.category) {
				case 5:
					for (int idx = 0; idx < 5; ++idx) {
						// Rows past the end of the list stay blank when fewer than five entries
						// remain.
						if (idx + this.scrollRow < this.itemCount) {
							this.itemName = DataTable.getName(ItemInventory.getSlotKey(this.category, idx + this.scrollRow) >>> 16);
							g.drawString(this.itemName, originX + 6 + 3, this.textOffset + originY + this.rowHeight * idx, 20);
							// The count text starts right where the measured name ends.
							g.drawString(new StringBuffer(" x ").append((ItemInventory.getSlotKey(this.category, idx + this.scrollRow) & '\uffff')).toString(), originX + 6 + 3 + Resources.smallFont.stringWidth(this.itemName), this.textOffset + originY + this.rowHeight * idx, 20);
							// Anchor 24 (TOP | RIGHT) aligns the price against the panel's inner
							// right margin.
							g.drawString(new StringBuffer(String.valueOf(DataTable.getCount(ItemInventory.getSlotKey(this.category, idx + this.scrollRow) >>> 16) * 30 / 100)).toString(), originX + this.panelWidth - 6 - 3, this.textOffset + originY + this.rowHeight * idx, 24);
						}
					}

					g.drawString(DataTable.getText(this.currentEntry >>> 16), originX + this.scrollX, originY + 160, 20);
					break;
				default:
					for (int idx = 0; idx < 5; ++idx) {
						if (idx + this.scrollRow < this.itemCount) {
							this.itemName = ItemTable.getName(ItemInventory.getSlotKey(this.category, idx + this.scrollRow) >>> 16);
							g.drawString(this.itemName, originX + 6 + 3, this.textOffset + originY + this.rowHeight * idx, 20);
							g.drawString(new StringBuffer(" x ").append((ItemInventory.getSlotKey(this.category, idx + this.scrollRow) & '\uffff')).toString(), originX + 6 + 3 + Resources.smallFont.stringWidth(this.itemName), this.textOffset + originY + this.rowHeight * idx, 20);
							g.drawString(new StringBuffer(String.valueOf(ItemTable.getPrice(ItemInventory.getSlotKey(this.category, idx + this.scrollRow) >>> 16) * 30 / 100)).toString(), originX + this.panelWidth - 6 - 3, this.textOffset + originY + this.rowHeight * idx, 24);
						}
					}

					g.drawString(ItemTable.getDescription(this.currentEntry >>> 16), originX + this.scrollX, originY + 160, 20);
			}
		} else {
			g.drawString(this.messages[0], originX + 6 + 3, this.textOffset + originY, 20);
		}

		if (this.itemCount > 0) {
			// The cursor box follows the visible row, not the list index.
			g.drawRect(originX + 6, originY + this.rowHeight * this.cursorRow, this.listWidth, this.rowHeight);
		}

		// State 1 shows the sell quantity as >n< inside a box four characters wide; state 2 shows
		// the sell confirmation in a box six characters wide.
		switch (this.state) {
			case 0:
				HudPainter.drawIconQ(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				break;
			case 1:
				g.setColor(4473924);
				g.fillRect(GameConfig.screenWidth / 2 - Resources.charWidth * 2 - 3, GameConfig.screenHeight / 2 - Resources.charWidth - 3, Resources.charWidth * 4 + 6, (Resources.charWidth + 3) * 2);
				g.setColor(16777215);
				g.drawRect(GameConfig.screenWidth / 2 - Resources.charWidth * 2 - 2, GameConfig.screenHeight / 2 - Resources.charWidth - 2, Resources.charWidth * 4 + 3, (Resources.charWidth + 3) * 2 - 3);
				g.drawString(this.messages[3], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - Resources.charWidth, 17);
				g.drawString(new StringBuffer(">").append(this.quantity).append("<").toString(), GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 17);
				HudPainter.drawIconP(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				HudPainter.drawIconR(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				break;
			case 2:
				g.setColor(4473924);
				g.fillRect(GameConfig.screenWidth / 2 - Resources.charWidth * 3 - 3, GameConfig.screenHeight / 2 - Resources.charWidth - 3, Resources.charWidth * 6 + 6, Resources.charWidth + 6);
				g.setColor(16777215);
				g.drawRect(GameConfig.screenWidth / 2 - Resources.charWidth * 3 - 2, GameConfig.screenHeight / 2 - Resources.charWidth - 2, Resources.charWidth * 6 + 3, Resources.charWidth + 3);
				g.drawString(this.messages[4], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - Resources.charWidth - 1, 17);
				HudPainter.drawIconP(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				HudPainter.drawIconR(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
		}

	}

	/**
	 * Uses the same layout as the sell list, but reads ids from goods[category] and shows the full
	 * price without a count. In the browse state it draws the back button at the panel's
	 * bottom-right corner (anchor 40 is BOTTOM | RIGHT).
	 */
	private void drawItemList(Graphics g, int originX, int originY) {
		g.setFont(Resources.smallFont);
		g.setColor(16777215);
		// A null goods row draws the empty-list text instead of rows.
		if (this.goods[this.category] != null) {
			switch (this.category) {
				case 5:
					for (int idx = 0; idx < 5; ++idx) {
						if (idx + this.scrollRow < this.itemCount) {
							g.drawString(DataTable.getName(this.goods[this.category][idx + this.scrollRow]), originX + 6 + 3, this.textOffset + originY + this.rowHeight * idx, 20);
							g.drawString(new StringBuffer(String.valueOf(DataTable.getCount(this.goods[this.category][idx + this.scrollRow]))).toString(), originX + this.panelWidth - 6 - 3, this.textOffset + originY + this.rowHeight * idx, 24);
						}
					}

					// The description follows the selected goods id rather than a stored entry.
					g.drawString(DataTable.getText(this.goods[this.category][this.cursorRow + this.scrollRow]), originX + this.scrollX, originY + 160, 20);
					break;
				default:
					for (int idx = 0; idx < 5; ++idx) {
						if (idx + this.scrollRow < this.itemCount) {
							g.drawString(ItemTable.getName(this.goods[this.category][idx + this.scrollRow]), originX + 6 + 3, this.textOffset + originY + this.rowHeight * idx, 20);
							g.drawString(new StringBuffer(String.valueOf(ItemTable.getPrice(this.goods[this.category][idx + this.scrollRow]))).toString(), originX + this.panelWidth - 6 - 3, this.textOffset + originY + this.rowHeight * idx, 24);
						}
					}

					g.drawString(ItemTable.getDescription(this.goods[this.category][this.cursorRow + this.scrollRow]), originX + this.scrollX, originY + 160, 20);
			}
		} else {
			g.drawString(this.messages[0], originX + 6 + 3, this.textOffset + originY, 20);
		}

		if (this.itemCount > 0) {
			g.drawRect(originX + 6, originY + this.rowHeight * this.cursorRow, this.listWidth, this.rowHeight);
		}

		switch (this.state) {
			case 0:
				g.drawImage(GameResources.backButton, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6, 40);
				break;
			case 1:
				g.setColor(4473924);
				g.fillRect(GameConfig.screenWidth / 2 - Resources.charWidth * 2 - 3, GameConfig.screenHeight / 2 - Resources.charWidth - 3, Resources.charWidth * 4 + 6, (Resources.charWidth + 3) * 2);
				g.setColor(16777215);
				g.drawRect(GameConfig.screenWidth / 2 - Resources.charWidth * 2 - 2, GameConfig.screenHeight / 2 - Resources.charWidth - 2, Resources.charWidth * 4 + 3, (Resources.charWidth + 3) * 2 - 3);
				g.drawString(this.messages[1], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - Resources.charWidth, 17);
				g.drawString(new StringBuffer(">").append(this.quantity).append("<").toString(), GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 17);
				HudPainter.drawIconP(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				HudPainter.drawIconR(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				break;
			case 2:
				g.setColor(4473924);
				g.fillRect(GameConfig.screenWidth / 2 - Resources.charWidth * 3 - 3, GameConfig.screenHeight / 2 - Resources.charWidth - 3, Resources.charWidth * 6 + 6, Resources.charWidth + 6);
				g.setColor(16777215);
				g.drawRect(GameConfig.screenWidth / 2 - Resources.charWidth * 3 - 2, GameConfig.screenHeight / 2 - Resources.charWidth - 2, Resources.charWidth * 6 + 3, Resources.charWidth + 3);
				g.drawString(this.messages[2], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - Resources.charWidth - 1, 17);
				HudPainter.drawIconP(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
				HudPainter.drawIconR(g, this.originX + 6, this.originY + this.panelHeight - 6, this.originX + this.panelWidth - 6, this.originY + this.panelHeight - 6);
		}

	}

	/**
	 * Nothing updates per frame; state changes come from key presses, and the marquee advances in
	 * paint.
	 */
	public final void tick() {
	}

	/**
	 * Reruns enter with the stored mode, so mode -1 rebuilds the sell view and any other value
	 * reloads that shop id.
	 */
	public final void reset() {
		this.enter(this.mode);
	}

	/**
	 * Frees the resources that enter loads through loadShopRes.
	 */
	public final void release() {
		GameResources.releaseShopRes();
	}

	/**
	 * A negative shopId opens the sell view on tab 5 with the shopType 1 title. Otherwise the
	 * shop_<id> section of /datas/shops.inf supplies the shop type and six comma-separated id
	 * lists.
	 */
	public final void enter(int shopId) {
		GameResources.loadShopRes();
		if (shopId < 0) {
			this.category = 5;
			this.refreshCategory(this.category);
			this.shopType = 1;
		} else {
			TextResourceReader reader = TextResourceReader.getInstance();
			String content = null;

			try {
				content = reader.readTextFile("/datas/shops.inf");
			} catch (IOException e) {
				e.printStackTrace();
				Log.logObject(e);
				Alert alert = new Alert("打开商店信息文件出现错误!", e.toString(), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				Display display = SpicyRedCliff.getInstance().getDisplay();
				display.setCurrent(alert);
			}

			String shopSection = TextResourceReader.extractBetween(content, new StringBuffer("shop_").append(shopId).toString());
			this.shopType = Byte.parseByte(TextResourceReader.findValue(shopSection, "type"));
			// The lists are read in a fixed order, so index i of goods matches tab i.
			String[][] listGoods = new String[6][];
			listGoods[0] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "weapons"), ',');
			listGoods[1] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "heads"), ',');
			listGoods[2] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "armours"), ',');
			listGoods[3] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "shoes"), ',');
			listGoods[4] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "jewelrys"), ',');
			listGoods[5] = TextResourceReader.splitCsv(TextResourceReader.findValue(shopSection, "items"), ',');

			// Each non-null list becomes a byte array of ids and also moves category to its index,
			// so the highest listed tab becomes the start tab. Example: listing only weapons and
			// items gives category 5; if no list is present, category keeps its previous value.
			for (byte i = 0; i < listGoods.length; ++i) {
				this.goods[i] = null;
				if (listGoods[i] != null) {
					this.category = i;
					this.goods[i] = new byte[listGoods[i].length];

					for (byte j = 0; j < listGoods[i].length; ++j) {
						// Byte.parseByte throws NumberFormatException for text that is not a
						// number in -128..127.
						this.goods[i][j] = Byte.parseByte(listGoods[i][j]);
					}
				}
			}

			// The start tab is counted only after every goods row is in place.
			this.refreshCategory(this.category);
			System.gc();
			Log.log(" 商店初始完毕~!  ");
		}
	}

	public final void setScreenSwitcher(GameController screenSwitcher) {
		this.screenSwitcher = screenSwitcher;
	}

	/**
	 * Mode -1 selects selling, and reset also passes the mode to enter as the shop id; call this
	 * before enter, since refreshCategory branches on it.
	 */
	public final void setMode(int mode, boolean resumeScript) {
		this.mode = (byte) mode;
		this.resumeScript = resumeScript;
	}

	/**
	 * A shopType 0 shop returns to sub-state 1; other shops refresh the controller when
	 * resumeScript is set, then return to sub-state 0.
	 */
	private void exitShop() {
		switch (this.shopType) {
			case 0:
				this.screenSwitcher.changeSubState(1);
				break;
			default:
				if (this.resumeScript) {
					GameController.refresh();
				}

				this.screenSwitcher.changeSubState(0);
		}

	}
}
