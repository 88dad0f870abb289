/*
 * Drives the player's tank one frame at a time. update(key) turns the key into an action code,
 * counts down the blink effect, then runs the handler for the current state[5]. Movement shifts
 * the target in state[3..4], collects drops and checks blocking on the shared tile map, then
 * commits the position and restamps the hero's tiles. Shots are added as Walker objects to
 * TankCanvas.shots. reset() fills both stats and state from TankCanvas.tankData, so setStats and
 * setState must run before it.
 */
import javax.microedition.lcdui.Graphics;

public class Hero implements GameFonts {
    public int[] state;  // 0:itemId, 1:posX, 2:posY, 3:targetX, 4:targetY, 5:action, 6:direction, 7:frame
    public int[] stats;  // 1:level, 2:money, 3:selected tank, 4:moveStepX, 5:moveStepY, 6:hp, 7:maxHp, 8:damage, 11:skill type, 12:skill count, 13:blink effect (1=on)
    private int action; // 0-3:direction, 4:fire, 5:skill, 6:toggle auto mode, 7:none
    /**
     * Frames since the last shot or skill, compared with period as a cooldown; render() also uses
     * it for the auto-mode firing pose and for blinking.
     */
    public int tick;
    private int mode; // 0=normal shot, 1=skill shot
    public int period; // cooldown
    public int actionResult; // returned by update()
    private boolean autoMode;
    /**
     * Frames the blink flag stats[13] stays on, counted by effectTimer: 400 after skill 3 and 10
     * after skill 4.
     */
    public int effectDuration;
    private int effectTimer;

    public Hero() {
        mode = 0;
        actionResult = 0;
        autoMode = false;
        effectDuration = 0;
        effectTimer = 0;
    }

    public void setStats(int[] data) {
        // Copies into a fresh array, so later writes to the caller's array do not reach the hero;
        // setState below does the same.
        this.stats = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            this.stats[i] = data[i];
        }
    }

    public void setState(int[] data) {
        this.state = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            this.state[i] = data[i];
        }
    }

    public int update(int key) {
        // Cleared every frame, so only a frame where updateDestroyed() sees its animation ended
        // returns 1.
        actionResult = 0;
        handleKey(key);
        // With effectDuration 400, the flag clears on the 400th update after the skill, and the
        // timer is rearmed at 0.
        if (stats[13] == 1) {
            effectTimer++;
            if (effectTimer == effectDuration) {
                stats[13] = 0;
                effectTimer = 0;
            }
        }
        // Incremented before dispatch, so the handlers' cooldown tests see this frame's count.
        tick++;
        switch (state[5]) {
            case 0:
                updateDriving();
                break;
            case 1:
                updateStanding();
                break;
            case 2:
                updateWaiting();
                break;
            case 3:
                updateDestroyed();
                break;
            case 4:
                updateShooting();
                break;
        }
        return actionResult;
    }

    public void render(Graphics g, int x, int y) {
        int cellIndex;
        // In manual mode the pose always follows state[5]. In auto mode, from two frames before
        // the cooldown ends, the firing pose is shown unless the hero is waiting or destroyed. For
        // example, with period 10 the frame resets to 0 at tick 8, so the firing animation starts
        // from its beginning.
        if (!autoMode) {
            cellIndex = ItemData.getActionIndex(state[0], state[5], state[6], 0);
        } else if (tick >= period - 2 && state[5] != 2 && state[5] != 3) {
            if (tick == period - 2) {
                state[7] = 0;
            }
            cellIndex = ItemData.getActionIndex(state[0], 4, state[6], 0);
        } else {
            cellIndex = ItemData.getActionIndex(state[0], state[5], state[6], 0);
        }
        // While blinking, the hero is drawn only on even ticks, and the frame counter advances
        // only on those ticks.
        if (stats[13] == 1) {
            if (tick % 2 == 0) {
                // state[0] is the tank index plus 1 (set in reset), so state[0] - 1 selects the
                // tank's animation set.
                state[7] = ItemData.drawAnimation(g, state[0] - 1, cellIndex, x, y, state[7]);
            }
        } else {
            state[7] = ItemData.drawAnimation(g, state[0] - 1, cellIndex, x, y, state[7]);
        }
    }

    /**
     * State 1: a direction key only turns the hero and switches to state 0; movement itself
     * happens in updateDriving().
     */
    public void updateStanding() {
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Direction action codes 0-3 are stored directly as the facing in state[6].
                if (state[6] != action) {
                    state[6] = action;
                }
                setActionState(0);
                break;
            case 4:
                // Normal gun: fires with cooldown
                if (!autoMode && tick >= period) {
                    mode = 0;
                    setActionState(4);
                    tick = 0;
                }
                break;
            case 5:
                // Skill attack
                if (tick >= period) {
                    // tick is reset even when useSkill() does nothing, such as with no charges or
                    // in auto mode, so a failed attempt still restarts the cooldown.
                    useSkill();
                    tick = 0;
                }
                break;
        }
        // In auto mode, shots come from spawnShots() whenever the cooldown has elapsed, regardless
        // of keys; manual fire is ignored.
        if (autoMode) {
            mode = 0;
            spawnShots();
        }
    }

    /**
     * State 0: each frame a direction key turns the hero and moves one step, no key (action 7)
     * returns to standing, and action 6 does nothing here because handleKey already flipped auto
     * mode.
     */
    public void updateDriving() {
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (state[6] != action) {
                    state[6] = action;
                }
                moveAlong(action);
                break;
            case 4:
                if (!autoMode && tick >= period) {
                    mode = 0;
                    setActionState(4);
                    tick = 0;
                }
                break;
            case 5:
                if (tick >= period) {
                    useSkill();
                    tick = 0;
                }
                break;
            case 6:
            default:
                break;
            case 7:
                setActionState(1);
                break;
        }
        if (autoMode) {
            mode = 0;
            spawnShots();
        }
    }

    public void updateShooting() {
        // Frame values are advanced by render(). Frame 1 is the moment the shot leaves: tick is
        // forced to period so spawnShots() passes its cooldown test, and it then resets tick to 0.
        if (state[7] == 1) {
            tick = period;
            spawnShots();
        }
        if (state[7] == 0) {
            setActionState(1);
        }
    }

    public void spawnShots() {
        if (tick >= period) {
            Walker walker = new Walker();
            // The muzzle point is the last piece of the firing cell's first frame, offset from the
            // hero position by columns 1 and 2 of framePieces.
            int cellIndex = ItemData.getActionIndex(state[0], 4, state[6], 0);
            int flashX = state[1] + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][0][Midlet.animFrames[state[0] - 1][cellIndex][0].length - 1]][1];
            int flashY = state[2] + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][0][Midlet.animFrames[state[0] - 1][cellIndex][0].length - 1]][2];
            // Item id 21 is a normal shot and 22 a skill shot (21 + mode); the shot starts at its
            // target with the hero's facing.
            int[] walkerState = new int[]{21 + mode, flashX, flashY, flashX, flashY, 0, state[6], 0};
            int[] walkerStats = new int[]{0, 0, 10, 5, stats[8]};
            if (mode == 1) {
                // A skill shot carries 10000 in slot 4 instead of the hero's stats[8].
                walkerStats[4] = 10000;
            }
            walker.setState(walkerState);
            walker.setStats(walkerStats);
            TankCanvas.shots.addElement(walker);

            // Tank index 2 fires a second normal shot from the second-to-last piece, so its firing
            // frame needs at least two pieces.
            if (stats[3] == 2 && mode == 0) {
                Walker walker2 = new Walker();
                int flashX2 = state[1] + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][0][Midlet.animFrames[state[0] - 1][cellIndex][0].length - 2]][1];
                int flashY2 = state[2] + ItemData.framePieces[Midlet.animFrames[state[0] - 1][cellIndex][0][Midlet.animFrames[state[0] - 1][cellIndex][0].length - 2]][2];
                int[] walkerState2 = new int[]{21 + mode, flashX2, flashY2, flashX2, flashY2, 0, state[6], 0};
                int[] walkerStats2 = new int[]{0, 0, 10, 5, stats[8]};
                walker2.setState(walkerState2);
                walker2.setStats(walkerStats2);
                TankCanvas.shots.addElement(walker2);
            }
            tick = 0;
        }
    }

    public void updateWaiting() {
        // State 2 lasts one animation cycle, then switches to driving.
        if (state[7] == 0) {
            setActionState(0);
        }
    }

    public void updateDestroyed() {
        if (state[7] == 0) {
            actionResult = 1;
            int col = 0;
            // The footprint extends left and up from the anchor. For example, a 2x2 unit at (x, y)
            // clears (x, y), (x, y - tileHeight), (x - tileWidth, y) and (x - tileWidth, y -
            // tileHeight).
            while (col < ItemData.unitFootprint[state[0] - 1][0]) {
                int row = 0;
                while (row < ItemData.unitFootprint[state[0] - 1][1]) {
                    ItemData.setTile(state[1] - TileMap.tileWidth * col, state[2] - TileMap.tileHeight * row, (byte) 0);
                    row++;
                }
                col++;
            }
        }
    }

    public void moveLeft() {
        // Moves the target, not the position, and only while it stays above 16 + step. With a step
        // of 4, a target of 21 becomes 17, but a target of 20 stays 20.
        if (state[3] > stats[4] + 16) {
            state[3] = state[3] - stats[4];
        }
        checkCollision();
        // If any footprint tile at the new target is blocked, the target snaps back to the current
        // position.
        if (isBlocked()) {
            setTarget(state[1], state[2]);
        }
    }

    public void moveRight() {
        // Moves right only while the target stays below mapWidthPx minus the step.
        if (state[3] < TileMap.mapWidthPx - stats[4]) {
            state[3] = state[3] + stats[4];
        }
        checkCollision();
        if (isBlocked()) {
            setTarget(state[1], state[2]);
        }
    }

    public void moveUp() {
        if (state[4] > stats[5] + 16) {
            state[4] = state[4] - stats[5];
        }
        checkCollision();
        if (isBlocked()) {
            setTarget(state[1], state[2]);
        }
    }

    public void moveDown() {
        if (state[4] < TileMap.mapHeightPx - stats[5]) {
            state[4] = state[4] + stats[5];
        }
        checkCollision();
        if (isBlocked()) {
            setTarget(state[1], state[2]);
        }
    }

    public void moveByDirection(int dir) {
        // Each direction moves along both axes: 0 is left and up, 1 is right and down, 2 is up and
        // right, 3 is down and left. reset() makes the x step twice the y step, for example 4 and
        // 2 for speed 2.
        switch (dir) {
            case 0:
                moveLeft();
                moveUp();
                break;
            case 1:
                moveRight();
                moveDown();
                break;
            case 2:
                moveUp();
                moveRight();
                break;
            case 3:
                moveDown();
                moveLeft();
                break;
        }
    }

    public void moveAlong(int dir) {
        int col = 0;
        // The old tiles are cleared first, so the hero's own cells read 0 when the new target is
        // tested.
        while (col < ItemData.unitFootprint[state[0] - 1][0]) {
            int row = 0;
            while (row < ItemData.unitFootprint[state[0] - 1][1]) {
                ItemData.setTile(state[1] - TileMap.tileWidth * col, state[2] - TileMap.tileHeight * row, (byte) 0);
                row++;
            }
            col++;
        }
        moveByDirection(dir);
        // The target, which may have been snapped back, becomes the position.
        setPosition(state[3], state[4]);
        col = 0;
        while (col < ItemData.unitFootprint[state[0] - 1][0]) {
            int row = 0;
            while (row < ItemData.unitFootprint[state[0] - 1][1]) {
                if (col == 0 && row == 0) {
                    // The anchor cell is marked -1 and the rest of the footprint -2;
                    // checkCollision takes the absolute value of tile ids.
                    ItemData.setTile(state[1], state[2], (byte) -1);
                } else {
                    ItemData.setTile(state[1] - TileMap.tileWidth * col, state[2] - TileMap.tileHeight * row, (byte) -2);
                }
                row++;
            }
            col++;
        }
    }

    public void setPosition(int x, int y) {
        this.state[1] = x;
        this.state[2] = y;
    }

    public void setTarget(int x, int y) {
        this.state[3] = x;
        this.state[4] = y;
    }

    public void setActionState(int newAction) {
        // Restarts the new animation at frame 0.
        this.state[7] = 0;
        this.state[5] = newAction;
    }

    public boolean isBlocked() {
        boolean blocked = false;
        int col = 0;
        // Scans every tile of the footprint at the target. The outer loop stops after the first
        // column with a hit.
        while (col < ItemData.unitFootprint[state[0] - 1][0] && !blocked) {
            int row = 0;
            while (row < ItemData.unitFootprint[state[0] - 1][1]) {
                if (ItemData.isBlocked(state[3] - TileMap.tileWidth * col, state[4] - TileMap.tileHeight * row)) {
                    blocked = true;
                }
                row++;
            }
            col++;
        }
        return blocked;
    }

    // Picks up items at the target position (18: hp, 19: skill count, 20: money)
    public void checkCollision() {
        boolean hit = false;
        int col = 0;
        while (col < ItemData.unitFootprint[state[0] - 1][0] && !hit) {
            int row = 0;
            while (true) {
                if (row < ItemData.unitFootprint[state[0] - 1][1]) {
                    // Tile ids from firstDropId to 69 are drops; the drop's index in
                    // TankCanvas.targets is the id minus 10.
                    int hitId = Math.abs(ItemData.getTile(state[3] - TileMap.tileWidth * col, state[4] - TileMap.tileHeight * row));
                    if (hitId >= Monster.firstDropId && hitId < 70) {
                        hit = true;
                        Monster monster = (Monster) TankCanvas.targets.elementAt(hitId - 10);
                        // Only a drop in action 1 is collected; setAction(3) moves it on, so it
                        // cannot be collected twice.
                        if (monster.state[5] == 1) {
                            System.out.println("**********" + monster.config[4]);
                            monster.setAction(3);
                            switch (monster.state[0]) {
                                case 18:
                                    // Health is capped at stats[7].
                                    stats[6] = stats[6] + monster.config[4];
                                    if (stats[6] > stats[7]) {
                                        stats[6] = stats[7];
                                    }
                                    break;
                                case 19:
                                    // Charges are added only while below the tank's maximum, so
                                    // they can overshoot it. For example, with max 3, count 2 and
                                    // value 2, the count becomes 4.
                                    if (stats[12] < getSkillCount(stats[3])) {
                                        stats[12] = stats[12] + monster.config[4];
                                        break;
                                    }
                                    break;
                                case 20:
                                    addMoney(monster.config[4]);
                                    break;
                            }
                            // Leaves the row loop, and since hit is set the column loop stops too,
                            // so at most one drop is collected per check.
                            break;
                        }
                    }
                    row++;
                    continue;
                }
                break;
            }
            col++;
        }
    }

    public void handleKey(int keyAction) {
        action = 7; // no action
        // Several key codes map to each direction code. Unlike the direction and fire keys, '#'
        // and '*' also zero TankCanvas.keyCode.
        switch (keyAction) {
            case 1:
            case 50: // '2'
            case 51: // '3'
                action = 2;
                break;
            case 2:
            case 55: // '7'
            case 56: // '8'
                action = 3;
                break;
            case 3:
            case 49: // '1'
            case 52: // '4'
                action = 0;
                break;
            case 4:
            case 54: // '6'
            case 57: // '9'
                action = 1;
                break;
            case 5:
            case 53: // '5' key: fire
                action = 4;
                break;
            case 35: // '#' key: toggle auto mode
                action = 6;
                autoMode = !autoMode;
                TankCanvas.keyCode = 0;
                break;
            case 42: // '*' key: skill
                action = 5;
                TankCanvas.keyCode = 0;
                break;
        }
    }

    private void useSkill() {
        // Works only in manual mode with charges left, and uses one charge for any stats[11]
        // value, including values with no case.
        if (!autoMode && stats[12] > 0) {
            switch (stats[11]) {
                // Skill 0 fires a skill shot through the firing state with mode 1.
                case 0:
                    mode = 1;
                    setActionState(4);
                    break;
                case 1:
                    // Only enemies in actions 0, 1, 2 or 5 are affected.
                    for (int i = 0; i < TankCanvas.enemyTanks.size(); i++) {
                        Unit enemy = (Unit) TankCanvas.enemyTanks.elementAt(i);
                        switch (enemy.state[5]) {
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                                enemy.setMode(1);
                                break;
                        }
                    }
                    TankCanvas.vibrate2(6, 500);
                    break;
                case 2:
                    for (int i = 0; i < TankCanvas.enemyTanks.size(); i++) {
                        Unit enemy = (Unit) TankCanvas.enemyTanks.elementAt(i);
                        switch (enemy.state[5]) {
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                                // Each enemy loses two thirds of the hero's firepower, rounded
                                // down; stats[8] = 30 takes 20. Mode 2 is set if the enemy
                                // survives, mode 3 otherwise.
                                enemy.stats[4] = enemy.stats[4] - ((stats[8] * 2) / 3);
                                if (enemy.stats[4] > 0) {
                                    enemy.state[7] = 1;
                                    enemy.setMode(2);
                                } else {
                                    enemy.state[7] = 1;
                                    enemy.setMode(3);
                                }
                                break;
                        }
                    }
                    TankCanvas.vibrate2(6, 500);
                    break;
                case 3:
                    stats[13] = 1;
                    effectDuration = 400;
                    effectTimer = 0;
                    break;
                case 4:
                    // Skill 4 fully heals and blinks for 10 frames; skill 3 only blinks, for 400
                    // frames.
                    stats[6] = stats[7];
                    stats[13] = 1;
                    effectDuration = 10;
                    effectTimer = 0;
                    break;
            }
            stats[12]--;
        }
    }

    public void reset() {
        autoMode = false;
        // Every value is derived from the tank index in stats[3]; the x step is twice the y step.
        stats[4] = getSpeed(stats[3]) * 2;
        stats[5] = getSpeed(stats[3]);
        stats[6] = getMaxHp(stats[3]);
        stats[7] = getMaxHp(stats[3]);
        stats[8] = getFirepower(stats[3]);
        stats[9] = getWeight(stats[3]);
        stats[10] = getLoad(stats[3]);
        stats[11] = getItemIndex(stats[3]);
        stats[12] = getSkillCount(stats[3]);
        stats[1] = getLevelCount();
        // The money cap grows with level: 299999 at level 0 and 499999 at level 2.
        if (stats[2] > 299999 + stats[1] * 100000) {
            stats[2] = 299999 + stats[1] * 100000;
        }
        state[0] = stats[3] + 1;
        stats[13] = 0;
        period = getFirePeriod(stats[3]);
        // Starting at period lets the hero fire on the first frame.
        tick = period;
    }

    public int getSpeed(int tankIndex) {
        // Column 5 of tankData flags a usable tank; every tank-index getter here returns 0
        // otherwise.
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return ItemData.engineData[TankCanvas.tankData[tankIndex][3]][2];
        }
        return 0;
    }

    public int getMaxHp(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return getBaseArmour(tankIndex) + getExtraArmour(tankIndex);
        }
        return 0;
    }

    public int getBaseArmour(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return ItemData.baseData[TankCanvas.tankData[tankIndex][0]][1];
        }
        return 0;
    }

    public int getExtraArmour(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            // Extra armour can be negative: load 50 and weight 60 give -10, lowering maximum
            // health.
            return getLoad(tankIndex) - getWeight(tankIndex);
        }
        return 0;
    }

    public int getFirepower(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return ItemData.firstWeaponData[TankCanvas.tankData[tankIndex][1]][1];
        }
        return 0;
    }

    public int getWeight(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            short baseWeight = ItemData.baseData[TankCanvas.tankData[tankIndex][0]][0];
            int primaryWeight = ItemData.firstWeaponData[TankCanvas.tankData[tankIndex][1]][0];
            int secondaryWeight = 0;
            // Secondary weapon weight counts only when the item index is not -1.
            if (getItemIndex(tankIndex) != -1) {
                secondaryWeight = ItemData.secondWeaponData[getItemIndex(tankIndex)][0];
            }
            return baseWeight + primaryWeight + secondaryWeight + ItemData.engineData[TankCanvas.tankData[tankIndex][3]][0];
        }
        return 0;
    }

    public int getLoad(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return ItemData.engineData[TankCanvas.tankData[tankIndex][3]][1];
        }
        return 0;
    }

    public int getItemIndex(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return TankCanvas.tankData[tankIndex][2];
        }
        return 0;
    }

    public int getLevelCount() {
        int count = 0;
        int total = 0;
        for (int row = 0; row < ItemData.ownedGrid.length; row++) {
            for (int col = 0; col < ItemData.ownedGrid[row].length; col++) {
                total = ItemData.ownedGrid[row][col] + total;
            }
        }
        // An empty grid counts as 1, so the result is never below 0.
        if (total == 0) {
            total = 1;
        }
        // Totals 1-10 give level 0, 11-20 give 1 and 21-30 give 2.
        return (total + 9) / 10 - 1;
    }

    public int getSkillCount(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            return TankCanvas.tankData[tankIndex][4];
        }
        return 0;
    }

    public void addMoney(int amount) {
        stats[2] = stats[2] + amount;
        // The amount may be negative; the result is clamped between 0 and the level's cap.
        stats[2] = stats[2] > 299999 + stats[1] * 100000 ? 299999 + stats[1] * 100000 : stats[2];
        stats[2] = stats[2] < 0 ? 0 : stats[2];
    }

    public int getFirePeriod(int tankIndex) {
        if (TankCanvas.tankData[tankIndex][5] == 1) {
            // Column 6 of the primary weapon data is the cooldown in frames, used as period.
            return ItemData.firstWeaponData[TankCanvas.tankData[tankIndex][1]][6];
        }
        return 0;
    }
}
