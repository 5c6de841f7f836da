import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MainMenuScreen {
   Image[] menuImages;
   Image sphinxImage;
   Image musicOnImage;
   Image musicOffImage;
   Image footerImage;
   private byte splashIndex;
   private final boolean enabled = false;
   public byte menuIndex;
   /**
    * Each value is an index into menuImages and also serves as the action id in handleMenuSelect.
    * The values run from 3 to 9, and 5 is present only when the more-games entry is enabled.
    */
   private byte[] menuItems;
   /**
    * Direction flag for updateBounce: true while bounceOffset climbs back toward 0.
    */
   private boolean rising;
   /**
    * Vertical offset in pixels for the main-menu prompt image. It cycles between 0 and -3.
    */
   public int bounceOffset;
   /**
    * Holds the current yes/no answer of the music prompt. It is copied into
    * MainCanvas.musicEnabled once the prompt finishes.
    */
   boolean musicChoice = false;
   /**
    * Current screen, one of the state constants below. paint and handleKey both switch on it.
    */
   public byte state = 0;
   private int frameCounter = 0;
   private final byte stateMusicPrompt = 0;
   private final byte stateLoading = 1;
   public final byte stateMainMenu = 2;
   public final byte stateMenuSelect = 3;
   private final byte stateSoundSettings = 4;
   private final byte stateHelp = 5;
   private final byte stateAbout = 6;
   private final byte stateMoreGames = 7;
   private final byte stateEmpty = 8;
   private final byte stateNoArchive = 9;
   private final byte stateOverwriteConfirm = 10;
   private final byte stateExitConfirm = 11;
   private final byte stateExitConfirmAgain = 12;
   private final byte stateBlank = 13;
   private final byte stateCopyright = 14;

   private MainCanvas game;
   private CMidlet midlet;
   private ScreenBuffer musicPrompt;
   private static boolean firstLaunch = true;

   /**
    * Must run before paint or handleKey, because both dereference game and menuItems, and the
    * first state dereferences musicPrompt.
    */
   public void init(MainCanvas game, CMidlet midlet, ScreenBuffer musicPrompt) {
      this.game = game;
      this.midlet = midlet;
      this.musicPrompt = musicPrompt;
      this.menuImages = new Image[10];
      this.menuImages[0] = GameUtils.loadImage("img/menu");
      this.menuImages[1] = GameUtils.loadImage("img/main");
      this.menuImages[2] = GameUtils.loadImage("img/j");
      this.menuImages[3] = GameUtils.loadImage("img/0");
      this.menuImages[4] = GameUtils.loadImage("img/1");
      this.menuImages[5] = GameUtils.loadImage("img/more");
      this.menuImages[6] = GameUtils.loadImage("img/3");
      this.menuImages[7] = GameUtils.loadImage("img/4");
      this.menuImages[8] = GameUtils.loadImage("img/5");
      this.menuImages[9] = GameUtils.loadImage("img/6");
      this.footerImage = GameUtils.loadImage("img/main2");
      // With more games shown there are 7 entries; without it there are 6, because index 5 (the
      // "more" image) is left out.
      if(this.game.showMoreGames) {
         this.menuItems = new byte[]{3, 4, 5, 6, 7, 8, 9};
      } else {
         this.menuItems = new byte[]{3, 4, 6, 7, 8, 9};
      }

   }

   /**
    * Drops every reference, so paint and handleKey must not be called on this instance afterwards.
    */
   public void release() {
      this.game = null;
      this.midlet = null;
      this.musicPrompt = null;
      this.menuImages = null;
      this.menuItems = null;
      this.footerImage = null;
   }

   public void paint(Graphics graphics) {
      switch(this.state) {
      case stateMusicPrompt:
         this.musicPrompt.paintScene(graphics);
         // When the prompt reports it has finished, the chosen setting is applied once, the prompt
         // is released and the menu starts. Clearing the reference makes this branch run only
         // once.
         if(this.musicPrompt.finished) {
            MainCanvas.musicEnabled = this.musicChoice;
            this.musicPrompt.release();
            this.musicPrompt = null;
            this.state = stateMainMenu;
         }
         break;
      case stateMainMenu:
         this.drawMainMenu(graphics);
         break;
      case stateMenuSelect:
         this.drawMenuItems(graphics);
         break;
      case stateSoundSettings:
         this.drawSoundSettings(graphics);
         break;
      case stateHelp:
         this.drawHelp(graphics);
         break;
      case stateAbout:
         this.drawAbout(graphics);
         break;
      case stateMoreGames:
         this.drawMoreGames(graphics);
         break;
      case stateEmpty:
         this.drawBlank(graphics);
         break;
      case stateNoArchive:
         this.drawNoArchive(graphics);
         break;
      case stateOverwriteConfirm:
         this.drawRestartPrompt(graphics);
         break;
      case stateExitConfirm:
         this.drawExitPrompt(graphics);
         break;
      case stateExitConfirmAgain:
         this.drawExitPrompt(graphics);
         break;
      case stateBlank:
         this.drawPlaceholder(graphics);
         break;
      case stateCopyright:
         this.drawCopyright(graphics);
      }

      // Counts every paint call, whatever the state.
      ++this.frameCounter;
   }

   public void drawCopyright(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("版权声明", MainCanvas.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
      String text = "您正在使用的应用程序由示例游戏工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
      // Lays out only when the shared renderer is empty, so the text is wrapped once and the page
      // position survives repaints.
      if(this.game.textRenderer.isEmpty()) {
         // The height is rounded down to a multiple of 25. For a screen 320 pixels tall, (320 -
         // 50) / 25 * 25 = 10 * 25 = 250.
         this.game.textRenderer.layout(text, MainCanvas.screenWidth - 20, (MainCanvas.screenHeight - 50) / 25 * 25, false, 0, 16777215);
      }

      this.game.textRenderer.drawAt(graphics, 10, 30);
      // A page counter such as "1 / 3" appears only when the text needs more than one page.
      if(this.game.textRenderer.pageCount() > 1) {
         graphics.drawString(this.game.textRenderer.pageIndex() + " / " + this.game.textRenderer.pageCount(), MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
      }

      MainCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
   }

   private void drawSphinxSplash(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      ++this.frameCounter;
      if(this.frameCounter > 45) {
         this.sphinxImage = null;
         this.frameCounter = 0;
         ++this.splashIndex;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      if(this.splashIndex == 0) {
         if(this.sphinxImage == null) {
            this.sphinxImage = GameUtils.loadImage("img/sphinx");
         }

         graphics.drawImage(this.sphinxImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         this.state = stateLoading;
      }

   }

   public void updateBounce() {
      if(this.rising) {
         ++this.bounceOffset;
         if(this.bounceOffset >= 0) {
            this.rising = false;
         }
      } else {
         --this.bounceOffset;
         if(this.bounceOffset <= -3) {
            this.rising = true;
         }
      }

   }

   private void drawMusicIcons(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      if(this.musicOnImage == null) {
         this.musicOnImage = GameUtils.loadImage("img/music0");
      }

      if(this.musicOffImage == null) {
         this.musicOffImage = GameUtils.loadImage("img/music1");
      }

      graphics.drawImage(this.musicOnImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      graphics.drawImage(this.musicOffImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
      graphics.setColor(16777215);
      MainCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
   }

   private void drawMainMenu(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.drawImage(this.menuImages[0], 0, 0, 0);
      // bounceOffset is 0 at most and -3 at least, so the prompt sits 20 pixels above the bottom
      // and moves up by as much as 3 pixels.
      graphics.drawImage(this.menuImages[1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 20 + this.bounceOffset, Graphics.BOTTOM | Graphics.HCENTER);
      // The update runs after drawing, so the new offset shows on the next frame. The offset steps
      // 0, -1, -2, -3, -2, -1, 0, which gives a six-frame cycle.
      this.updateBounce();
      graphics.drawImage(this.footerImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
   }

   private void drawMenuItems(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.drawImage(this.menuImages[0], 0, 0, 0);
      // Draws the image of the selected entry. Because menuItems holds image indices, menuIndex
      // maps straight to the picture.
      graphics.drawImage(this.menuImages[this.menuItems[this.menuIndex]], MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 40, Graphics.TOP | Graphics.HCENTER);
      // The arrow image is drawn twice: once with its right edge 40 pixels left of centre, and
      // once mirrored with its left edge 40 pixels right of centre. The result is a matching left
      // and right pair around the entry.
      graphics.drawImage(this.menuImages[2], MainCanvas.screenWidth / 2 - 40, MainCanvas.screenHeight - 40, Graphics.TOP | Graphics.RIGHT);
      drawRegionImage(this.menuImages[2], graphics, Sprite.TRANS_MIRROR, MainCanvas.screenWidth / 2 + 40, MainCanvas.screenHeight - 40);
      graphics.drawImage(this.footerImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
   }

   public static void drawRegionImage(Image image, Graphics graphics, int transform, int x, int y) {
      // Draws the whole image with the given transform, anchored at its top-left corner (anchor
      // 0).
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
   }

   private void drawMoreGames(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("更多游戏", MainCanvas.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
      graphics.fillRect((MainCanvas.screenWidth >> 1) - 40, 40, 80, 2);
      // The second entry of MainCanvas.dataStrings is appended to the visit prompt.
      graphics.drawString("请访问：" + MainCanvas.dataStrings[1], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
      MainCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
   }

   private void drawSoundSettings(Graphics graphics) {
      this.game.gameScene.drawSoundSettings(graphics);
   }

   private void drawHelp(Graphics graphics) {
      this.game.gameScene.drawHelpScreen(graphics);
   }

   private void drawAbout(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.drawString("游戏关于", MainCanvas.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
      if(this.game.textRenderer.isEmpty()) {
         String text = "内容提供:示例游戏工作室#r示例传媒代理发行#r客服联系人:张三#r电话:4000000000 #r email: support@mail.example";
         // Leaves room for the title line, a 10-pixel gap and 30 pixels at the bottom for the page
         // counter and soft keys.
         this.game.textRenderer.layout(text, MainCanvas.screenWidth - 16, MainCanvas.screenHeight - 30 - MainCanvas.font.getHeight() - 10, false, 0, 16777215);
      }

      this.game.textRenderer.drawAt(graphics, 8, 10 + MainCanvas.font.getHeight());
      if(this.game.textRenderer.pageCount() > 1) {
         graphics.drawString(this.game.textRenderer.pageIndex() + " / " + this.game.textRenderer.pageCount(), MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
      }

      MainCanvas.drawSoftKeys(graphics, (byte)-1, (byte)1, 16777215);
   }

   private void drawBlank(Graphics graphics) {
   }

   private void drawRestartPrompt(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("重新开始游戏将", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      graphics.drawString("覆盖存档是否继续", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
      MainCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
   }

   private void drawPlaceholder(Graphics graphics) {
   }

   public void drawExitPrompt(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("是否退出游戏", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      MainCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
   }

   private void drawNoArchive(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("无存档", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      MainCanvas.drawSoftKeys(graphics, (byte)-1, (byte)1, 16777215);
   }

   /**
    * Left and right keys cycle through menuItems. A confirm key then acts on the selected entry's
    * id, and any other key is ignored.
    */
   private void handleMenuSelect(int keyCode) {
      if(keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
         --this.menuIndex;
         if(this.menuIndex < 0) {
            // Wraps around. With 6 entries, pressing left at index 0 selects index 5, and pressing
            // right at index 5 returns to 0.
            this.menuIndex = (byte)(this.menuItems.length - 1);
         }
      } else if(keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
         ++this.menuIndex;
         if(this.menuIndex >= this.menuItems.length) {
            this.menuIndex = 0;
         }
      } else {
         // Only key 5, FIRE or key -6 confirm a selection.
         if(keyCode != Canvas.KEY_NUM5 && keyCode != Canvas.FIRE && keyCode != -6) {
            return;
         }

         System.out.println("MenuInfo[MenuSelect]===" + this.menuItems[this.menuIndex]);
         // Switches on the entry's id (its image index), not on its position, so the cases stay
         // correct whether or not entry 5 is present.
         switch(this.menuItems[this.menuIndex]) {
         case 3:
            byte[] firstRecord = ResourceLoader.readRecord((byte)1, 1);
            byte[] secondRecord = ResourceLoader.readRecord((byte)2, 1);
            // A first byte of -1 in a record counts as no save, the same test used for Continue
            // below. If both records are empty, a new game starts at once with nothing to
            // overwrite.
            if(firstRecord[0] == -1 && secondRecord[0] == -1) {
               this.game.textRenderer.reset();
               this.game.gameScene.loadSave = false;
               MainCanvas.beginTransition(MainCanvas.STATE_GAME);
               return;
            }

            // Otherwise asks for confirmation first, because starting over would overwrite the
            // existing save.
            this.state = stateOverwriteConfirm;
            this.game.textRenderer.reset();
            this.game.gameScene.loadSave = false;
            break;
         case 4:
            byte[] record = ResourceLoader.readRecord((byte)1, 1);
            // Continue needs save record 1. If it is missing, the no-archive screen is shown
            // instead.
            if(record[0] != -1) {
               this.game.gameScene.loadSave = true;
               this.game.textRenderer.reset();
               MainCanvas.beginTransition(MainCanvas.STATE_GAME);
               return;
            }

            this.state = stateNoArchive;
            break;
         case 5:
            this.state = stateMoreGames;
            break;
         case 6:
            this.state = stateSoundSettings;
            break;
         case 7:
            this.state = stateHelp;
            // Clearing the shared renderer makes the next paint of the help screen lay out its own
            // text.
            this.game.textRenderer.reset();
            break;
         case 8:
            this.state = stateAbout;
            this.game.textRenderer.reset();
            break;
         case 9:
            this.state = stateExitConfirm;
         }
      }

   }

   public void handleKey(int keyCode) {
      switch(this.state) {
      case stateMusicPrompt:
         // handleInput receives the key codes and the current choice, and returns the updated
         // choice.
         this.musicChoice = this.musicPrompt.handleInput(keyCode, -6, -7, Canvas.KEY_NUM5, -6, this.musicChoice);
         break;
      case stateLoading:
      case stateEmpty:
      case stateBlank:
      default:
         break;
      // Any key leaves the title screen for the selection screen.
      case stateMainMenu:
         this.state = stateMenuSelect;
         byte[] record = ResourceLoader.readRecord((byte)1, 1);
         // Preselects the first entry when no save exists and the second entry (Continue) when one
         // does.
         if(record[0] == -1) {
            this.menuIndex = 0;
         } else {
            this.menuIndex = 1;
         }
         break;
      case stateMenuSelect:
         this.handleMenuSelect(keyCode);
         break;
      case stateSoundSettings:
         if(keyCode == -7) {
            this.state = stateMenuSelect;
         } else if(keyCode == -6) {
            // Key -6 toggles music directly on the global flag, and key -7 returns to the menu.
            MainCanvas.musicEnabled = !MainCanvas.musicEnabled;
         }
         break;
      case stateHelp:
         if(keyCode == -7) {
            this.state = stateMenuSelect;
         } else if(keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.UP) {
            if(keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
               this.game.textRenderer.previousPage();
            }
         } else {
            this.game.textRenderer.nextPage();
         }
         break;
      case stateAbout:
         if(keyCode == -7) {
            this.state = stateMenuSelect;
         } else if(keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.UP) {
            if(keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
               this.game.textRenderer.previousPage();
            }
         } else {
            this.game.textRenderer.nextPage();
         }
         break;
      case stateMoreGames:
         if(keyCode == -7) {
            this.state = stateMenuSelect;
         } else if(keyCode == -6) {
            // Key -6 passes the selection to ScreenBuffer.handleSelect with the midlet, and then
            // the midlet quits.
            ScreenBuffer.handleSelect(keyCode, -6, -7, -6, Canvas.KEY_NUM5, this.midlet);
            this.midlet.quit();
         }
         break;
      case stateNoArchive:
         if(keyCode == -7) {
            this.state = stateMenuSelect;
         }
         break;
      case stateOverwriteConfirm:
         if(keyCode == -6) {
            this.game.textRenderer.reset();
            this.game.gameScene.loadSave = false;
            MainCanvas.beginTransition(MainCanvas.STATE_GAME);
         } else if(keyCode == -7) {
            this.state = stateMenuSelect;
            this.game.textRenderer.reset();
         }
         break;
      case stateExitConfirm:
         if(keyCode == -6) {
            // Sets the shared prompt kind before entering the second confirmation, which
            // ScreenBuffer.handleSelect then handles.
            ScreenBuffer.promptKind = 1;
            this.state = stateExitConfirmAgain;
         } else if(keyCode == -7) {
            this.state = stateMenuSelect;
         }
         break;
      case stateExitConfirmAgain:
         // The program ends only when handleSelect returns 1. Key -7 instead backs out to the
         // menu.
         if(ScreenBuffer.handleSelect(keyCode, -6, -7, -6, Canvas.KEY_NUM5, this.midlet) == 1) {
            MainCanvas.running = false;
            this.midlet.quit();
         } else if(keyCode == -7) {
            this.state = stateMenuSelect;
         }
         break;
      case stateCopyright:
         this.handleAboutKey(keyCode);
      }

   }

   public void keyReleased(int keyCode) {
   }

   /**
    * Because firstLaunch is static, the music prompt appears only for the first instance created
    * while the program runs.
    */
   public MainMenuScreen() {
      // Only the first instance starts with the intro sequence; later ones open the menu directly.
      if(firstLaunch) {
         this.state = stateMusicPrompt;
         firstLaunch = false;
      } else {
         this.state = stateMenuSelect;
      }

   }

   public void handleAboutKey(int keyCode) {
      if(keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
         this.game.textRenderer.nextPage();
      } else if(keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
         this.game.textRenderer.previousPage();
      } else if(keyCode == -6 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
         this.state = stateLoading;
         this.game.textRenderer.reset();
      } else if(keyCode == -7) {
         this.midlet.quit();
      }

   }
}
