import javax.microedition.lcdui.Graphics;

/**
 * Monster steps one map object per tick(); state and config hold copies of the arrays passed to
 * setState and setConfig.
 */
public class Monster implements GameFonts {
    public int[] state;  // 0:itemId, 1:posX, 2:posY, 3:targetX, 4:targetY, 5:action, 6:direction, 7:frame
    public int[] config; // 1:type, 2:hp, 3:maxHp, 4:value
    private int timer;
    private int result;
    public static int firstDropId = 0;
    private final int waitTicks = 200;

    public void setState(int[] data) {
        this.state = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            this.state[i] = data[i];
        }
    }

    public void setConfig(int[] data) {
        this.config = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            this.config[i] = data[i];
        }
    }

    /**
     * result is reset on every call and is set to 1 only by updateDestroyed(), for config types 1
     * and 2 when paid.
     */
    public int tick(int i) {
        result = 0;
        timer++;
        switch (state[5]) {
            case 1:
                expireDrop();
                break;
            case 2:
                updateHit();
                break;
            case 3:
                updateDestroyed();
                break;
            case 4:
                idle();
                break;
        }
        return result;
    }

    public void render(Graphics g, int x, int y) {
        int cellIndex = ItemData.getActionIndex(state[0], state[5], state[6], 0);
        // drawAnimation returns the next frame, and it is stored back in state[7]; updateHit() and
        // updateDestroyed() treat 0 as the animation having ended.
        state[7] = ItemData.drawAnimation(g, state[0] - 1, cellIndex, x, y, state[7]);

        // Type 3 in action 3: draw config[4] as text
        if (config[1] == 3 && state[5] == 3) {
            int boxX = x + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][state[7] / 2][0]][1];
            int boxY = y + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][state[7] / 2][0]][2];
            // Drawn twice, the second pass one pixel down and right with last argument 0, so the
            // two passes overlap with a one-pixel offset.
            TankCanvas.menu.drawDigits(g, "" + config[4], new int[]{0, boxX, boxY, 20, 12}, 1);
            TankCanvas.menu.drawDigits(g, "" + config[4], new int[]{0, boxX + 1, boxY + 1, 20, 12}, 0);
        }

        if (TankCanvas.hudVisible) {
            if (config[1] == 1) {
                drawHpBar(g, x, y, 16376919);
            } else if (config[1] == 2) {
                drawHpBar(g, x, y, 16711680);
            }
        }
    }

    // Type 3 switches to action 3 after waitTicks
    public void expireDrop() {
        if (config[1] == 3 && timer > waitTicks) {
            setAction(3);
            // The timer starts at 5 so that updateDestroyed() reaches its timer == 8 branch three
            // ticks later.
            timer = 5;
        }
    }

    // Return to action 1 once the animation ends
    public void updateHit() {
        if (state[7] == 0) {
            setAction(1);
        }
    }

    // Pays config[4] to the hero and leaves; type 3 and item 10 clear their map cells instead
    public void updateDestroyed() {
        if (config[1] != 3 && state[0] != 10) {
            if (state[7] == 0) {
                TankCanvas.hero.addMoney(config[4]);
                if (config[1] == 1 || config[1] == 2) {
                    result = 1;
                }
                // Items 2 and 3 stay in action 3 and pay again whenever state[7] is 0 here; the
                // rest go to action 4, where idle() does nothing.
                if (state[0] != 2 && state[0] != 3) {
                    setAction(4);
                } else {
                    setAction(3);
                }
            }
        } else if (timer == 8) {
            int col = 0;
            // Rows of monsterFootprint start at item 10, so state[0] must be at least 10 on this
            // branch.
            while (col < ItemData.monsterFootprint[state[0] - 10][0]) {
                int row = 0;
                while (row < ItemData.monsterFootprint[state[0] - 10][1]) {
                    ItemData.setTile(state[1] - TileMap.tileWidth * col, state[2] - TileMap.tileHeight * row, (byte) 0);
                    row++;
                }
                col++;
            }
            setAction(4);
        }
    }

    public void idle() {
    }

    public void setAction(int newAction) {
        timer = 0;
        state[5] = newAction;
        state[7] = 0;
    }

    public void drawHpBar(Graphics g, int x, int y, int color) {
        int barMaxWidth = 20;
        int barHeight = 2;
        int barX = x - barMaxWidth;
        int barY = y - ItemData.imageSizes[ItemData.framePieces[Midlet.animFrames[state[0] - 1][0][0][0]][0]][4];
        // Rounds the filled width up, e.g. hp 3 of 7 gives 60 / 7 = 8 with remainder 4, so 9 px.
        // config[3] must not be 0.
        int filledWidth = config[2] * barMaxWidth / config[3];
        if (config[2] * barMaxWidth % config[3] > 0) {
            filledWidth++;
        }
        g.setColor(color);
        g.fillRect(barX, barY, filledWidth, barHeight);
        g.setColor(0);
        // drawRect covers width + 1 pixels, so the outline spans barX - 1 to barX + 20 and
        // encloses a full 20 px fill.
        g.drawRect(barX - 1, barY - 1, barMaxWidth + 1, barHeight + 1);
    }
}
