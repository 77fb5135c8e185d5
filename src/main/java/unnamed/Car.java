package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Car {
    // Positions and speeds are fixed point values with 10 fractional bits.
    public long posX;
    public long posY;
    public long[] rearRight;
    public long[] rearLeft;
    public long[] frontRight;
    public long[] frontLeft;
    public long[] centerSensor;
    public long[] tailSensor;
    public long[] forwardVec;
    public long[] sideVec;
    public long carWidth;
    public long frontOffset;
    public long rearOffset;
    public int effectTimer = 0;
    public long[] leftSensor;
    public long[] rightSensor;
    public long speed;
    public long gravity;
    public boolean rightLanded = false;
    public boolean leftLanded = false;
    public byte rightLean = 0;
    public byte leftLean = 0;
    public int heading;
    public int targetHeading;
    public int rightFlightAngle;
    public int leftFlightAngle;
    public long rightFlightSpeed;
    public long leftFlightSpeed;
    public long rightFlightX;
    public long rightFlightY;
    public long leftFlightX;
    public long leftFlightY;
    public int wreckStep = 0;
    public LevelRenderer track;
    public GameCanvas game;
    public AnimatedSprite truckSprite = null;
    public AnimatedSprite wheelSprite = null;
    public byte baseSize = 0;
    public long margin = 0L;
    public byte frameIndex = 1;
    public boolean keyLeft = false;
    public boolean keyRight = false;
    public boolean keyUp = false;
    public boolean keyDown = false;
    public boolean airborne = false;
    private long launchSpeed;
    private boolean paused = false;
    public int counter = 0;
    public long penaltyTime;
    private long jumpGravity;
    private int launchAngle;
    private long launchX;
    private long launchY;
    private boolean savedKeyUp;
    private boolean savedKeyDown;
    private byte airTicks;
    public boolean hitBarrier = false;
    private byte fullSpins;
    private int segIndexB = 0;
    private int segIndexA = 0;
    private int hitSegment = 0;
    private byte frameRotation = 0;
    public byte driftSide = 0;
    public static final int[] truckSpeeds = {5, 6, 6, 8, 7};
    public static final int[] truckArmour = {6, 6, 6, 6, 7};
    public static final int[] truckHandling = {5, 5, 6, 5, 6};
    public static long maxSpeed;
    public static long maxReverseSpeed;
    private short slipRight = 0;
    private short slipLeft = 0;
    private boolean tiltHandled = false;
    private static final byte[][] barrierHeightsA = {{8, 9, 11, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 11, 9, 8, 6},
            {6, 7, 9, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 10, 10, 7, 6},
            {5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5}};
    private static final byte[][] barrierHeightsB = {{8, 9, 11, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 11, 9, 8, 6},
            {6, 7, 9, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 10, 10, 7, 6},
            {5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5}};
    private static final byte[][] barrierHeightsC = {{20, 20, 21, 21, 22, 23, 23, 23, 23, 23, 23, 23, 23, 22, 21, 21, 20, 20},
            {13, 13, 14, 14, 15, 16, 16, 16, 16, 16, 16, 16, 16, 15, 14, 14, 13, 13},
            {8, 8, 9, 9, 10, 11, 11, 11, 11, 11, 11, 11, 11, 10, 9, 9, 8, 8}};
    private static final byte[][] barrierHeightsD = {{5, 13, 15, 15, 18, 19, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 23, 23, 23, 23,
            23, 23, 23, 23, 23, 23, 23, 23, 23, 20, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19},
            {11, 12, 12, 13, 13, 13, 13, 12, 12, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11},
            {11, 12, 12, 13, 13, 13, 13, 12, 12, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11}};
    private boolean onVehicle = false;
    private boolean leftOnVehicle = false;
    private boolean spinOut = false;

    public Car(GameCanvas parentCanvas, AnimatedSprite truckSprite, AnimatedSprite wheelSprite, int initialX,
               int initialY, int initialHeading, LevelRenderer levelRenderer) {
        this.game = parentCanvas;
        this.truckSprite = truckSprite;
        this.wheelSprite = wheelSprite;
        this.heading = initialHeading;
        this.targetHeading = initialHeading;
        this.baseSize = (byte) wheelSprite.getFrameWidth(0);
        this.margin = this.baseSize << 9;
        this.track = levelRenderer;
        this.gravity = 1024L;
        initPositions(initialX, initialY);
    }

    private void initPositions(int xPos, int yPos) {
        posX = xPos << 10;
        posY = yPos << 10;
        carWidth = 23552L;
        frontOffset = 5120L;
        rearOffset = 7168L;
        rearRight = new long[2];
        rearLeft = new long[2];
        frontRight = new long[2];
        frontLeft = new long[2];
        centerSensor = new long[2];
        tailSensor = new long[2];
        rightSensor = new long[2];
        leftSensor = new long[2];
        forwardVec = new long[2];
        sideVec = new long[2];
        speed = 2560L;
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, heading, posX, posY);
        rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
        rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
        leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
        rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, heading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, heading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, heading, centerSensor[0], centerSensor[1]);
    }

    public final void reset() {
        posX = 59392L;
        posY = 28672L;
        carWidth = 23552L;
        frontOffset = 5120L;
        rearOffset = 7168L;
        heading = 0;
        targetHeading = 0;
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, heading, posX, posY);
        rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
        rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
        leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
        rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, heading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, heading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, heading, centerSensor[0], centerSensor[1]);
        updateFrame();
        speed = maxSpeed / 2L;
        forwardVec[0] = FixedMath.cosFixed(heading);
        forwardVec[1] = FixedMath.sinFixed(heading);
        sideVec[0] = FixedMath.cosFixed(heading);
        sideVec[1] = FixedMath.sinFixed(heading);
    }

    public final void handleInput(KeyBuffer keyBuffer) {
        while (keyBuffer.hasNext) {
            char nextChar = keyBuffer.nextChar();
            if (keyBuffer.eventType == 0) {
                switch (nextChar) {
                    case '\0':
                        if (game.cheatUnlocked) {
                            paused = !paused;
                        }
                        break;
                    case '\u0001':
                        {
                            game.state = 1;
                            game.renderer.clearChannel(2);
                            game.renderer.playSound(10);
                            game.renderer.playSound(9);
                            game.setMenu(4);
                            game.state = 23;
                            game.headerText = game.strings[10];
                            game.footerText = null;
                            game.session.stop();
                            break;
                        }
                    case '*':
                        if (game.cheatUnlocked && game.mode == 1) {
                            game.state = 1;
                            game.renderer.clearChannel(2);
                            game.renderer.playSound(9);
                            game.renderer.playSound(19);
                            game.state = 15;
                            game.skipPending = true;
                            game.headerText = game.strings[10];
                            game.footerText = null;
                        }
                        break;
                    default:
                        break;
                }
                if (!airborne) {
                    switch (nextChar) {
                        case '\u0003':
                        case '4':
                            keyLeft = true;
                            if (slipLeft > 0) {
                                break;
                            }
                            driftSide = -1;
                            continue;
                        case '\u0004':
                        case '6':
                            keyRight = true;
                            if (slipRight > 0) {
                                driftSide = -1;
                                continue;
                            }
                            break;
                        case '\u0005':
                        case '2':
                            keyUp = true;
                            continue;
                        case '\u0006':
                        case '8':
                            keyDown = true;
                            continue;
                        case '1':
                            keyDown = true;
                            keyRight = true;
                            continue;
                        case '3':
                            keyUp = true;
                            keyLeft = true;
                            continue;
                        default:
                            continue;
                    }
                    driftSide = 1;
                    continue;
                }
                switch (nextChar) {
                    case '\u0003':
                    case '4':
                        keyLeft = true;
                        continue;
                    case '\u0004':
                    case '6':
                        break;
                    case '\u0005':
                    case '2':
                        savedKeyUp = true;
                        keyUp = true;
                        continue;
                    case '\u0006':
                    case '8':
                        savedKeyDown = true;
                        keyDown = true;
                        continue;
                    case '1':
                        savedKeyDown = true;
                        keyDown = true;
                        break;
                    case '3':
                        savedKeyUp = true;
                        keyUp = true;
                        keyLeft = true;
                        continue;
                    default:
                        continue;
                }
                keyRight = true;
                continue;
            }
            if (!airborne) {
                switch (nextChar) {
                    case '\u0003':
                    case '4':
                        keyLeft = false;
                        continue;
                    case '\u0004':
                    case '6':
                        keyRight = false;
                        continue;
                    case '\u0005':
                    case '2':
                        keyUp = false;
                        speed /= 2L;
                        continue;
                    case '\u0006':
                    case '8':
                        keyDown = false;
                        speed /= 2L;
                        continue;
                    case '1':
                        keyDown = false;
                        keyRight = false;
                        speed /= 2L;
                        continue;
                    case '3':
                        keyUp = false;
                        keyLeft = false;
                        speed /= 2L;
                        continue;
                    default:
                        continue;
                }
            }
            switch (nextChar) {
                case '\u0003':
                case '4':
                    keyLeft = false;
                    continue;
                case '\u0004':
                case '6':
                    break;
                case '\u0005':
                case '2':
                    savedKeyUp = false;
                    keyUp = false;
                    continue;
                case '\u0006':
                case '8':
                    savedKeyDown = false;
                    keyDown = false;
                    continue;
                case '1':
                    savedKeyDown = false;
                    keyDown = false;
                    break;
                case '3':
                    savedKeyUp = false;
                    keyUp = false;
                    keyLeft = false;
                    continue;
                default:
                    continue;
            }
            keyRight = false;
        }
    }

    public final void update() {
        if (rearRight[0] + 20000L < track.posX[track.posX.length - 1] && rearLeft[0] > 20000L) {
            if (keyUp && !airborne) {
                if (rightLean <= 2) {
                    rightLean++;
                }
                if (speed < maxSpeed) {
                    if (speed < 0L) {
                        speed -= speed / 8L;
                        if (Math.abs(speed) < 2560L) {
                            speed = 0L;
                        }
                    } else {
                        speed += (FixedMath.cosFixed(heading) * 2560L - FixedMath.sinFixed(heading) * 1024L >> 10) / 2L;
                    }
                }
                forwardVec[0] = FixedMath.cosFixed(heading);
                forwardVec[1] = FixedMath.sinFixed(heading);
                sideVec[0] = FixedMath.cosFixed(heading);
                sideVec[1] = FixedMath.sinFixed(heading);
                if (keyDown) {
                    if (savedKeyUp) {
                        keyUp = true;
                    } else {
                        keyUp = false;
                    }
                    if (savedKeyDown) {
                        keyDown = true;
                    } else {
                        keyDown = false;
                    }
                    rightLanded = false;
                    leftLanded = false;
                }
            } else if (keyDown && !airborne) {
                if (leftLean <= 2) {
                    leftLean++;
                }
                forwardVec[0] = FixedMath.cosFixed(heading);
                forwardVec[1] = FixedMath.sinFixed(heading);
                sideVec[0] = FixedMath.cosFixed(heading);
                sideVec[1] = FixedMath.sinFixed(heading);
                if (speed > -maxReverseSpeed) {
                    if (speed > 0L) {
                        speed -= speed / 8L;
                        if (Math.abs(speed) < 2560L) {
                            speed = 0L;
                        }
                    } else {
                        speed += (FixedMath.cosFixed(180 - heading) * 2560L - FixedMath.sinFixed(180 - heading) * 1024L >> 10) / 2L;
                    }
                }
            } else {
                if (rightLean != 0) {
                    if (rightLean > 0) {
                        rightLean--;
                    } else {
                        rightLean++;
                    }
                }
                if (leftLean != 0) {
                    if (leftLean > 0) {
                        leftLean--;
                    } else {
                        leftLean++;
                    }
                }
            }
        } else {
            forwardVec[0] = 0L;
            forwardVec[1] = 0L;
            sideVec[0] = 0L;
            sideVec[1] = 0L;
            speed = 0L;
            if (rearLeft[0] <= 20000L) {
                rearLeft[0] = 20100L;
                leftSensor[0] = 20100L;
            }
            if (rearRight[0] + 20000L >= track.posX[track.posX.length - 1]) {
                rearRight[0] = track.posX[track.posX.length - 1] - 20100L;
                rightSensor[0] = rearRight[0];
            }
        }
        if (!airborne && !paused) {
            if (slipRight == 0) {
                driftSide = 1;
                if (keyRight && keyDown && (targetHeading > 270 || targetHeading < 2)) {
                    slipLeft += truckHandling[game.selectedTruck - 1] / 2;
                    setNextHeading(-slipLeft);
                    setSensors(driftSide, rearRight[0], rearRight[1], targetHeading);
                } else {
                    if (heading > 180 && targetHeading > 180 || heading < 180 && targetHeading < 180) {
                        if (targetHeading < heading) {
                            if (keyDown) {
                                if (targetHeading <= 315 && targetHeading > 180 && (speed > maxReverseSpeed / 2L || targetHeading < 280)) {
                                    if (slipLeft > 0) {
                                        slipLeft += 360 / slipLeft;
                                    }
                                } else if (targetHeading <= 315 && targetHeading >= 180) {
                                    if (slipLeft > 0) {
                                        slipLeft -= 360 / slipLeft;
                                    }
                                } else if (slipLeft > 0) {
                                    slipLeft -= 360 / slipLeft;
                                }
                            } else if (targetHeading < 270 && targetHeading > 180) {
                                if (slipLeft > 0) {
                                    slipLeft += (360 - heading) / slipLeft;
                                }
                            } else if (slipLeft > 0) {
                                slipLeft -= 360 / slipLeft;
                            }
                            if (slipLeft < 0) {
                                slipLeft = 0;
                            }
                        }
                    } else if (targetHeading > heading) {
                        if (keyDown) {
                            if (targetHeading <= 315 && targetHeading > 180 && (speed > maxReverseSpeed / 2L || targetHeading < 280)) {
                                if (slipLeft > 0) {
                                    slipLeft += 360 / slipLeft;
                                }
                            } else if ((targetHeading > 315 || targetHeading < 180) && slipLeft > 0) {
                                slipLeft -= 360 / slipLeft;
                            }
                        } else if (targetHeading < 270 && targetHeading > 180) {
                            if (slipLeft > 0) {
                                slipLeft += 360 / slipLeft;
                            }
                        } else if (slipLeft > 0) {
                            slipLeft -= 360 / slipLeft;
                        }
                        if (slipLeft < 0) {
                            slipLeft = 0;
                        }
                    }
                    setNextHeading(-slipLeft);
                    setSensors(driftSide, rearRight[0], rearRight[1], targetHeading);
                }
            } else if (keyRight && targetHeading < 90) {
                slipRight -= slipRight / 3;
                if (slipRight < 0) {
                    slipRight = 0;
                }
                setNextHeading(slipRight);
                setSensors(driftSide, rearLeft[0], rearLeft[1], targetHeading);
                tiltHandled = true;
            }
            if (slipLeft == 0 && !tiltHandled) {
                driftSide = -1;
                if (keyLeft && (speed > maxSpeed / 8L || keyUp) && (targetHeading > 356 || targetHeading < 90)) {
                    slipRight += truckHandling[game.selectedTruck - 1] / 2;
                    setNextHeading(slipRight);
                    setSensors(driftSide, rearLeft[0], rearLeft[1], targetHeading);
                } else {
                    if (heading > 180 && targetHeading > 180 || heading < 180 && targetHeading < 180) {
                        if (targetHeading > heading) {
                            if (keyUp) {
                                if (targetHeading - heading > 50 && targetHeading < 180 && (speed > maxSpeed / 2L || targetHeading > 80)) {
                                    if (slipRight > 0) {
                                        slipRight += (360 - heading) / slipRight;
                                    }
                                } else if (targetHeading > 50 && targetHeading <= 180) {
                                    if (slipRight > 0 && (targetHeading >= 50 || targetHeading <= 40)) {
                                        slipRight -= 360 / slipRight;
                                    }
                                } else if (slipRight > 0) {
                                    slipRight -= 360 / slipRight;
                                }
                            } else if (targetHeading >= 90 && targetHeading < 180) {
                                if (slipRight > 0) {
                                    slipRight += (360 - heading) / slipRight;
                                }
                            } else if (slipRight > 0) {
                                slipRight -= 360 / slipRight;
                            }
                            if (slipRight < 0) {
                                slipRight = 0;
                            }
                        }
                    } else if (targetHeading < heading) {
                        if (keyUp) {
                            if (targetHeading > 50 && targetHeading < 180 && (speed > maxSpeed / 2L || targetHeading > 80)) {
                                if (slipRight > 0) {
                                    slipRight += (360 - heading) / slipRight;
                                }
                            } else if ((targetHeading < 50 || targetHeading > 180) && slipRight > 0) {
                                slipRight -= 360 / slipRight;
                            }
                        } else if (targetHeading > 90 && targetHeading < 180) {
                            if (slipRight > 0) {
                                if (heading > 300) {
                                    slipRight += heading / slipRight;
                                } else {
                                    slipRight += (360 - heading) / slipRight;
                                }
                            }
                        } else if (slipRight > 0) {
                            slipRight -= 360 / slipRight;
                        }
                        if (slipRight < 0) {
                            slipRight = 0;
                        }
                    }
                    setNextHeading(slipRight);
                    setSensors(driftSide, rearLeft[0], rearLeft[1], targetHeading);
                }
            } else if (keyLeft && targetHeading > 270) {
                slipLeft -= slipLeft / 3;
                if (slipLeft < 0) {
                    slipLeft = 0;
                }
                setNextHeading(-slipLeft);
                setSensors(driftSide, rearRight[0], rearRight[1], targetHeading);
            }
            tiltHandled = false;
        } else {
            if (keyRight) {
                spinOut = false;
                if (slipRight > 0) {
                    slipRight -= truckHandling[game.selectedTruck - 1];
                    if (slipRight < 0) {
                        slipRight = 0;
                    }
                    setNextHeading(slipRight);
                } else {
                    slipLeft += truckHandling[game.selectedTruck - 1];
                    setNextHeading(-slipLeft);
                }
                centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, targetHeading, posX, posY);
                rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
                rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
                leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, targetHeading, posX, posY);
                rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, targetHeading, posX, posY);
                frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
                frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
                tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
            }
            if (keyLeft) {
                spinOut = false;
                if (slipLeft > 0) {
                    slipLeft -= truckHandling[game.selectedTruck - 1];
                    if (slipLeft < 0) {
                        slipLeft = 0;
                    }
                    setNextHeading(-slipLeft);
                } else {
                    slipRight += truckHandling[game.selectedTruck - 1];
                    setNextHeading(slipRight);
                }
                centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, targetHeading, posX, posY);
                rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
                rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
                leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, targetHeading, posX, posY);
                rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, targetHeading, posX, posY);
                frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
                frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
                tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
            }
        }
        if (hitsSteepWall(0) && !paused && !airborne) {
            if (speed > 0L) {
                speed = -speed / 2L;
                posX -= 10000L;
                rearRight[0] -= 10000L;
                rightSensor[0] -= 10000L;
                rearLeft[0] -= 10000L;
                leftSensor[0] -= 10000L;
                centerSensor[0] -= 10000L;
                frontRight[0] -= 10000L;
                frontLeft[0] -= 10000L;
                tailSensor[0] -= 10000L;
                if (targetHeading >= 45 && targetHeading < 180) {
                    targetHeading += 50;
                    setNextHeading(targetHeading);
                }
            } else {
                speed = -speed / 2L;
                posX += 10000L;
                rearRight[0] += 10000L;
                rightSensor[0] += 10000L;
                rearLeft[0] += 10000L;
                leftSensor[0] += 10000L;
                centerSensor[0] += 10000L;
                frontRight[0] += 10000L;
                frontLeft[0] += 10000L;
                tailSensor[0] += 10000L;
                if (targetHeading <= 315 && targetHeading > 180) {
                    targetHeading -= 50;
                    setNextHeading(targetHeading);
                }
            }
        } else if (!airborne) {
            moveAll();
        }
        updateFrame();
        if (airborne) {
            if (sideBlocked()) {
                checkTrackSegments();
                if (!hitBarrier) {
                    if (slipRight > 0) {
                        driftSide = -1;
                    } else if (slipLeft > 0) {
                        driftSide = 1;
                    }
                    if (effectTimer == 0) {
                        effectTimer = 15;
                    }
                    if (speed > 0L) {
                        speed = -speed / 3L;
                    }
                    posX -= 5000L;
                    rearRight[0] -= 5000L;
                    rightSensor[0] -= 5000L;
                    rearLeft[0] -= 5000L;
                    leftSensor[0] -= 5000L;
                    centerSensor[0] -= 5000L;
                    frontRight[0] -= 5000L;
                    frontLeft[0] -= 5000L;
                    tailSensor[0] -= 5000L;
                    launchSpeed = speed;
                    launchX = posX;
                    launchY = posY;
                    launchAngle = 180;
                    airTicks = 0;
                }
            } else if (speed > 0L) {
                flyForward();
            } else {
                flyBackward();
            }
        } else if (!paused) {
            checkWallSegments();
            if (!hitBarrier) {
                if (hitsSteepWall(1) && !paused) {
                    if (speed > 0L) {
                        speed = -speed / 2L;
                        posX -= 10000L;
                        rearRight[0] -= 10000L;
                        rightSensor[0] -= 10000L;
                        rearLeft[0] -= 10000L;
                        leftSensor[0] -= 10000L;
                        centerSensor[0] -= 10000L;
                        frontRight[0] -= 10000L;
                        frontLeft[0] -= 10000L;
                        tailSensor[0] -= 10000L;
                    } else {
                        speed = -speed / 2L;
                        posX += 10000L;
                        rearRight[0] += 10000L;
                        rightSensor[0] += 10000L;
                        rearLeft[0] += 10000L;
                        leftSensor[0] += 10000L;
                        centerSensor[0] += 10000L;
                        frontRight[0] += 10000L;
                        frontLeft[0] += 10000L;
                        tailSensor[0] += 10000L;
                    }
                } else {
                    applyDrag();
                }
                followTrack();
                int attempts = 0;
                boolean separated;
                do {
                    separated = separateFromWall();
                    if (separated) {
                        applyDrag();
                        followTrack();
                    }
                    attempts++;
                } while (separated && attempts <= 10);
                if (!airborne) {
                    checkObstacles();
                }
            } else {
                speed = 2560L;
            }
        }
        if (paused) {
            heading = targetHeading;
            slipRight = 0;
            slipLeft = 0;
        }
        checkPickups(posX);
        if (FixedMath.toInt(track.posX[track.posX.length - 1] - 2L * carWidth) <= FixedMath.toInt(rearLeft[0])) {
            game.reviewPending = true;
            game.finished = true;
        }
        updateFrame();
    }

    private boolean hitsSteepWall(int mode) {
        if (mode == 1 && !keyUp && !keyDown && !rightLanded && !leftLanded) {
            if (heading > 20 && heading < 90) {
                if (speed > 0L) {
                    speed -= (FixedMath.sinFixed(heading) * 1024L >> 10) / 2L;
                } else {
                    speed -= (FixedMath.sinFixed(heading) * 1024L >> 10) / 4L;
                }
            } else if (heading > 270 && heading < 350) {
                if (speed < 0L) {
                    speed -= (FixedMath.sinFixed(180 - heading) * 1024L >> 10) / 2L;
                } else {
                    speed -= (FixedMath.sinFixed(180 - heading) * 1024L >> 10) / 4L;
                }
            } else if (heading == 0 || heading == 1) {
                speed -= speed / 6L;
            }
        } else if (mode == 1) {
            return false;
        }
        if (speed > 0L) {
            long nextX;
            if (mode == 0) {
                nextX = rearRight[0] + (forwardVec[0] * speed >> 10);
            } else {
                nextX = rearRight[0] + (FixedMath.cosFixed(heading) * speed >> 10);
            }
            for (int i = 0; i < track.posX.length - 1; i++) {
                if (i + 2 < track.posX.length && rearRight[0] >= track.posX[i] && rearRight[0] < track.posX[i + 1]) {
                    if (FixedMath.angleDegreesAbs(track.posX[i + 1], track.posY[i + 1], track.posX[i + 2], track.posY[i + 2]) <= 80 || nextX <= track.posX[i + 1]) {
                        return false;
                    }
                    if (rightSensor[1] <= track.posY[i + 2]) {
                        return true;
                    }
                }
            }
        } else if (speed < 0L) {
            long nextX;
            if (mode == 0) {
                nextX = rearLeft[0] + (sideVec[0] * speed >> 10);
            } else {
                nextX = rearLeft[0] + (FixedMath.cosFixed(heading) * speed >> 10);
            }
            for (int i = 1; i < track.posX.length - 1; i++) {
                if (i > 0 && rearLeft[0] >= track.posX[i] && rearLeft[0] < track.posX[i + 1]) {
                    if (FixedMath.angleDegreesAbs(track.posX[i - 1], track.posY[i - 1], track.posX[i], track.posY[i]) >= -75 || nextX >= track.posX[i]) {
                        return false;
                    }
                    if (leftSensor[1] <= track.posY[i - 1]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean sideBlocked() {
        long x = launchX + (launchSpeed * FixedMath.cosFixed(launchAngle) * airTicks >> 10);
        long y = launchY + (launchSpeed * FixedMath.sinFixed(launchAngle) * airTicks >> 10) - gravity * airTicks * airTicks / 2L;
        long[] rightPoint = FixedMath.rotatePoint(x + (carWidth >> 1), y + (rightLean << 10), heading, x, y);
        if (speed > 0L) {
            for (int i = 0; i < track.posX.length - 1; i++) {
                if (i + 2 < track.posX.length && rearRight[0] >= track.posX[i] && rearRight[0] < track.posX[i + 1]) {
                    if (FixedMath.angleDegreesAbs(track.posX[i + 1], track.posY[i + 1], track.posX[i + 2], track.posY[i + 2]) <= 80 || rightPoint[0] <= track.posX[i + 1]) {
                        return false;
                    }
                    if (rightSensor[1] <= track.posY[i + 2] || leftSensor[1] <= track.posY[i + 2]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void advanceWreck() {
        leftSensor[0] = leftFlightX + (leftFlightSpeed * FixedMath.cosFixed(leftFlightAngle) * wreckStep >> 10);
        leftSensor[1] = leftFlightY + (leftFlightSpeed * FixedMath.sinFixed(leftFlightAngle) * wreckStep >> 10) - 1024L * wreckStep * wreckStep / 2L;
        rightSensor[0] = rightFlightX + (rightFlightSpeed * FixedMath.cosFixed(rightFlightAngle) * wreckStep >> 10);
        rightSensor[1] = rightFlightY + (rightFlightSpeed * FixedMath.sinFixed(rightFlightAngle) * wreckStep >> 10) - 1024L * wreckStep * wreckStep / 2L;
        rightFlightSpeed -= (FixedMath.sinFixed(rightFlightAngle) * 1024L >> 10) / 2L;
        leftFlightSpeed -= (FixedMath.sinFixed(leftFlightAngle) * 1024L >> 10) / 2L;
        if (wreckStep >= 20) {
            game.reviewPending = true;
            game.finished = false;
        }
        wreckStep++;
    }

    public final void moveAll() {
        rearRight[0] += forwardVec[0] * speed >> 10;
        rearRight[1] += forwardVec[1] * speed >> 10;
        rearLeft[0] += sideVec[0] * speed >> 10;
        rearLeft[1] += sideVec[1] * speed >> 10;
        rightSensor[0] += forwardVec[0] * speed >> 10;
        rightSensor[1] += forwardVec[1] * speed >> 10;
        leftSensor[0] += sideVec[0] * speed >> 10;
        leftSensor[1] += sideVec[1] * speed >> 10;
        frontRight[0] += forwardVec[0] * speed >> 10;
        frontRight[1] += forwardVec[1] * speed >> 10;
        frontLeft[0] += sideVec[0] * speed >> 10;
        frontLeft[1] += sideVec[1] * speed >> 10;
        centerSensor[0] += forwardVec[0] * speed >> 10;
        centerSensor[1] += forwardVec[1] * speed >> 10;
        tailSensor[0] += forwardVec[0] * speed >> 10;
        tailSensor[1] += forwardVec[1] * speed >> 10;
        posX += forwardVec[0] * speed >> 10;
        posY += forwardVec[1] * speed >> 10;
    }

    private void checkTrackSegments() {
        boolean adjusted = false;
        for (int i = 0; i < track.posX.length - 1; i++) {
            if (rearLeft[0] > track.posX[i] && rearLeft[0] < track.posX[i + 1]) {
                if (FixedMath.distanceToLineSquared(leftSensor[0], leftSensor[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) < FixedMath.square(margin)) {
                    leftLanded = true;
                    airborne = false;
                    if (slipRight > 0) {
                        driftSide = -1;
                    } else if (slipLeft > 0) {
                        driftSide = 1;
                    }
                    if (effectTimer == 0) {
                        effectTimer = 15;
                    }
                    if (airTicks > 10) {
                        int angle;
                        if ((angle = FixedMath.angleDegrees(track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1])) < 0) {
                            angle = 360 + angle;
                        }
                        if (angle > 360) {
                            angle -= 360;
                        }
                        if (targetHeading < 180 && targetHeading > (70 + angle) % 360) {
                            addPenalty((byte) 15);
                        } else if (targetHeading < 180 && targetHeading > (60 + angle) % 360) {
                            addPenalty((byte) 25);
                        } else if (targetHeading < 180 && targetHeading > (45 + angle) % 360) {
                            addPenalty((byte) 35);
                        }
                    }
                    speed = maxSpeed >> 1;
                } else {
                    leftLanded = false;
                }
            }
            if (rearRight[0] > track.posX[i] && rearRight[0] < track.posX[i + 1]) {
                if (FixedMath.distanceToLineSquared(rightSensor[0], rightSensor[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) < FixedMath.square(margin)) {
                    rightLanded = true;
                    airborne = false;
                    if (slipRight > 0) {
                        driftSide = -1;
                    } else if (slipLeft > 0) {
                        driftSide = 1;
                    }
                    if (effectTimer == 0) {
                        effectTimer = 15;
                    }
                    if (airTicks > 10) {
                        int angle = FixedMath.angleDegrees(track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]);
                        if (targetHeading > 180 && targetHeading < (290 + angle) % 360) {
                            addPenalty((byte) 35);
                        } else if (targetHeading > 180 && targetHeading < (300 + angle) % 360) {
                            addPenalty((byte) 25);
                        } else if (targetHeading > 180 && targetHeading < (315 + angle) % 360) {
                            addPenalty((byte) 15);
                        }
                    }
                    speed = maxSpeed >> 1;
                } else {
                    rightLanded = false;
                }
            }
            if (!rightLanded && !leftLanded) {
                if (frontRight[0] > track.posX[i] && frontRight[0] < track.posX[i + 1]
                        && FixedMath.sideOfLine(frontRight[0], frontRight[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) == -1) {
                    hitBarrier = true;
                    hitSegment = i;
                    if (fullSpins < 3) {
                        long[] push = FixedMath.lineNormal(track.posX[hitSegment], track.posY[hitSegment], track.posX[hitSegment + 1], track.posY[hitSegment + 1], frontRight[0], frontRight[1]);
                        push[1] = push[1] * 3L;
                        frontRight[1] -= push[1];
                        rearRight[1] -= push[1];
                        rightSensor[1] -= push[1];
                        frontLeft[1] -= push[1];
                        rearLeft[1] -= push[1];
                        leftSensor[1] -= push[1];
                        centerSensor[1] -= push[1];
                        tailSensor[1] -= push[1];
                        posY -= push[1];
                        fullSpins++;
                        adjusted = true;
                        addPenalty((byte) 50);
                        if (fullSpins == 3) {
                            airborne = false;
                            game.health = 0;
                            startWreck();
                        }
                    }
                }
                if (frontLeft[0] > track.posX[i] && frontLeft[0] < track.posX[i + 1]
                        && FixedMath.sideOfLine(frontLeft[0], frontLeft[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) == -1) {
                    hitBarrier = true;
                    hitSegment = i;
                    if (fullSpins < 3) {
                        long[] push = FixedMath.lineNormal(track.posX[hitSegment], track.posY[hitSegment], track.posX[hitSegment + 1], track.posY[hitSegment + 1], frontLeft[0], frontLeft[1]);
                        push[1] = push[1] * 3L;
                        frontRight[1] -= push[1];
                        rearRight[1] -= push[1];
                        rightSensor[1] -= push[1];
                        frontLeft[1] -= push[1];
                        rearLeft[1] -= push[1];
                        leftSensor[1] -= push[1];
                        centerSensor[1] -= push[1];
                        tailSensor[1] -= push[1];
                        posY -= push[1];
                        fullSpins++;
                        adjusted = true;
                        addPenalty((byte) 50);
                        if (fullSpins == 3) {
                            airborne = false;
                            game.health = 0;
                            startWreck();
                        }
                    }
                }
            }
        }
        if (!adjusted && hitBarrier) {
            airborne = false;
            game.health = 0;
            startWreck();
        }
        rightLanded = false;
        leftLanded = false;
    }

    private void startWreck() {
        leftFlightAngle = heading + game.random.nextInt() % 30;
        if (leftFlightAngle < 0) {
            leftFlightAngle = 360 + leftFlightAngle;
        }
        rightFlightAngle = 180 - (heading + game.random.nextInt() % 30);
        if (rightFlightAngle < 0) {
            rightFlightAngle = 360 + rightFlightAngle;
        }
        if (targetHeading <= 270 && targetHeading >= 90) {
            rightFlightX = rightSensor[0];
            rightFlightY = rightSensor[1];
            leftFlightX = leftSensor[0];
            leftFlightY = leftSensor[1];
        } else {
            leftFlightX = rightSensor[0];
            leftFlightY = rightSensor[1];
            rightFlightX = leftSensor[0];
            rightFlightY = leftSensor[1];
        }
        wreckStep = 1;
        rightFlightSpeed = maxSpeed;
        leftFlightSpeed = maxSpeed;
    }

    private void checkWallSegments() {
        boolean adjusted = false;
        for (int i = 0; i < track.posX.length - 1; i++) {
            if (frontRight[0] > track.posX[i] && frontRight[0] < track.posX[i + 1]
                    && FixedMath.sideOfLineBeyond(frontRight[0], frontRight[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) == -1) {
                if (game.health > 0) {
                    addPenalty((byte) 20);
                } else {
                    hitBarrier = true;
                    hitSegment = i;
                    if (fullSpins < 3) {
                        long[] push = FixedMath.lineNormal(track.posX[hitSegment], track.posY[hitSegment], track.posX[hitSegment + 1], track.posY[hitSegment + 1], frontRight[0], frontRight[1]);
                        push[1] = push[1] * 3L;
                        frontRight[1] -= push[1];
                        rearRight[1] -= push[1];
                        rightSensor[1] -= push[1];
                        frontLeft[1] -= push[1];
                        rearLeft[1] -= push[1];
                        leftSensor[1] -= push[1];
                        centerSensor[1] -= push[1];
                        tailSensor[1] -= push[1];
                        posY -= push[1];
                        fullSpins++;
                        adjusted = true;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
            if (frontLeft[0] > track.posX[i] && frontLeft[0] < track.posX[i + 1]
                    && FixedMath.sideOfLineBeyond(frontLeft[0], frontLeft[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]) == -1) {
                if (game.health > 0) {
                    addPenalty((byte) 20);
                } else {
                    hitBarrier = true;
                    hitSegment = i;
                    if (fullSpins < 3) {
                        long[] push = FixedMath.lineNormal(track.posX[hitSegment], track.posY[hitSegment], track.posX[hitSegment + 1], track.posY[hitSegment + 1], frontLeft[0], frontLeft[1]);
                        push[1] = push[1] * 3L;
                        frontRight[1] -= push[1];
                        rearRight[1] -= push[1];
                        rightSensor[1] -= push[1];
                        frontLeft[1] -= push[1];
                        rearLeft[1] -= push[1];
                        leftSensor[1] -= push[1];
                        centerSensor[1] -= push[1];
                        tailSensor[1] -= push[1];
                        posY -= push[1];
                        fullSpins++;
                        adjusted = true;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
        }
        if (!adjusted && hitBarrier) {
            startWreck();
        }
        rightLanded = false;
        leftLanded = false;
    }

    private void checkPickups(long cameraX) {
        int reach = 3 * baseSize / 2;
        long leftX = FixedMath.toInt(leftSensor[0]) - baseSize / 2;
        long leftY = FixedMath.toInt(leftSensor[1]);
        long rightX = FixedMath.toInt(rightSensor[0]) - baseSize / 2;
        long rightY = FixedMath.toInt(rightSensor[1]);
        int offset = 64 - FixedMath.toInt(cameraX);
        for (int idx = 0; idx < track.pointsF.length; idx += 2) {
            if (overlaps(track.pointsF[idx] + offset, 116 - track.pointsF[idx + 1], 8L, 9L, 0L, 0L, 128L, 116L)) {
                if (rightX + baseSize >= track.pointsF[idx] && rightX + baseSize <= track.pointsF[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsF[idx + 1]
                        && rightY < track.pointsF[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 1;
                    track.selectedIndex = idx;
                } else if (leftX + baseSize >= track.pointsF[idx] && leftX <= track.pointsF[idx] + game.renderer.pickupSprite.getFrameWidth(0) && leftY + reach > track.pointsF[idx + 1]
                        && leftY < track.pointsF[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 1;
                    track.selectedIndex = idx;
                } else if (rightX + baseSize >= track.pointsF[idx] && rightX <= track.pointsF[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsF[idx + 1]
                        && rightY < track.pointsF[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 1;
                    track.selectedIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.pointsE.length; idx += 2) {
            if (overlaps(track.pointsE[idx] + offset, 116 - track.pointsE[idx + 1], 12L, 10L, 0L, 0L, 128L, 116L)) {
                if (rightX + baseSize >= track.pointsE[idx] && rightX + baseSize <= track.pointsE[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsE[idx + 1]
                        && rightY < track.pointsE[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 5;
                    track.selectedIndex = idx;
                } else if (leftX + baseSize >= track.pointsE[idx] && leftX <= track.pointsE[idx] + game.renderer.pickupSprite.getFrameWidth(0) && leftY + reach > track.pointsE[idx + 1]
                        && leftY < track.pointsE[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 5;
                    track.selectedIndex = idx;
                } else if (rightX + baseSize >= track.pointsE[idx] && rightX <= track.pointsE[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsE[idx + 1]
                        && rightY < track.pointsE[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 5;
                    track.selectedIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.pointsG.length; idx += 2) {
            if (overlaps(track.pointsG[idx] + offset, 116 - track.pointsG[idx + 1], 8L, 9L, 0L, 0L, 128L, 116L)) {
                if (rightX + baseSize >= track.pointsG[idx] && rightX + baseSize <= track.pointsG[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsG[idx + 1]
                        && rightY < track.pointsG[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 3;
                    track.selectedIndex = idx;
                } else if (leftX + baseSize >= track.pointsG[idx] && leftX <= track.pointsG[idx] + game.renderer.pickupSprite.getFrameWidth(0) && leftY + reach > track.pointsG[idx + 1]
                        && leftY < track.pointsG[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 3;
                    track.selectedIndex = idx;
                } else if (rightX + baseSize >= track.pointsG[idx] && rightX <= track.pointsG[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsG[idx + 1]
                        && rightY < track.pointsG[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 3;
                    track.selectedIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.pointsH.length; idx += 2) {
            if (overlaps(track.pointsH[idx] + offset, 116 - track.pointsH[idx + 1], 8L, 9L, 0L, 0L, 128L, 116L)) {
                if (rightX + baseSize >= track.pointsH[idx] && rightX + baseSize <= track.pointsH[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsH[idx + 1]
                        && rightY < track.pointsH[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 4;
                    track.selectedIndex = idx;
                } else if (leftX + baseSize >= track.pointsH[idx] && leftX <= track.pointsH[idx] + game.renderer.pickupSprite.getFrameWidth(0) && leftY + reach > track.pointsH[idx + 1]
                        && leftY < track.pointsH[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 4;
                    track.selectedIndex = idx;
                } else if (rightX + baseSize >= track.pointsH[idx] && rightX <= track.pointsH[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsH[idx + 1]
                        && rightY < track.pointsH[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 4;
                    track.selectedIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.pointsI.length; idx += 2) {
            if (overlaps(track.pointsI[idx] + offset, 116 - track.pointsI[idx + 1], 8L, 9L, 0L, 0L, 128L, 116L)) {
                if (rightX + baseSize >= track.pointsI[idx] && rightX + baseSize <= track.pointsI[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsI[idx + 1]
                        && rightY < track.pointsI[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 2;
                    track.selectedIndex = idx;
                } else if (leftX + baseSize >= track.pointsI[idx] && leftX <= track.pointsI[idx] + game.renderer.pickupSprite.getFrameWidth(0) && leftY + reach > track.pointsI[idx + 1]
                        && leftY < track.pointsI[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 2;
                    track.selectedIndex = idx;
                } else if (rightX + baseSize >= track.pointsI[idx] && rightX <= track.pointsI[idx] + game.renderer.pickupSprite.getFrameWidth(0) && rightY + reach > track.pointsI[idx + 1]
                        && rightY < track.pointsI[idx + 1] + game.renderer.pickupSprite.getFrameHeight(0)) {
                    track.phase = 2;
                    track.selectedIndex = idx;
                }
            }
        }
    }

    public final void collectItem() {
        if (track.phase == 1) {
            track.timersF[track.selectedIndex] = System.currentTimeMillis();
            track.offsetsF[track.selectedIndex] = track.pointsF[track.selectedIndex];
            track.offsetsF[track.selectedIndex + 1] = track.pointsF[track.selectedIndex + 1];
            track.pointsF[track.selectedIndex] = -1;
            track.pointsF[track.selectedIndex + 1] = -1;
            track.phase = 0;
            game.score += Renderer.scoreValues[Renderer.kindMine];
            game.raceItems[Renderer.kindMine]++;
            addPenalty((byte) 20);
            return;
        }
        if (track.phase == 5) {
            track.timersE[track.selectedIndex] = System.currentTimeMillis();
            track.offsetsE[track.selectedIndex] = track.pointsE[track.selectedIndex];
            track.offsetsE[track.selectedIndex + 1] = track.pointsE[track.selectedIndex + 1];
            track.pointsE[track.selectedIndex] = -1;
            track.pointsE[track.selectedIndex + 1] = -1;
            track.phase = 0;
            game.score += Renderer.scoreValues[Renderer.kindWrench];
            game.health += 10;
            game.raceItems[Renderer.kindWrench]++;
            if (game.health > truckArmour[game.selectedTruck - 1] * 100 / 7) {
                game.health = truckArmour[game.selectedTruck - 1] * 100 / 7;
                return;
            }
        } else {
            if (track.phase == 3) {
                track.timersG[track.selectedIndex] = System.currentTimeMillis();
                track.offsetsG[track.selectedIndex] = track.pointsG[track.selectedIndex];
                track.offsetsG[track.selectedIndex + 1] = track.pointsG[track.selectedIndex + 1];
                track.pointsG[track.selectedIndex] = -1;
                track.pointsG[track.selectedIndex + 1] = -1;
                track.phase = 0;
                game.score += Renderer.scoreValues[Renderer.kindFuelCan];
                game.raceItems[Renderer.kindFuelCan]++;
                return;
            }
            if (track.phase == 4) {
                track.timersH[track.selectedIndex] = System.currentTimeMillis();
                track.offsetsH[track.selectedIndex] = track.pointsH[track.selectedIndex];
                track.offsetsH[track.selectedIndex + 1] = track.pointsH[track.selectedIndex + 1];
                track.pointsH[track.selectedIndex] = -1;
                track.pointsH[track.selectedIndex + 1] = -1;
                track.phase = 0;
                game.score += Renderer.scoreValues[Renderer.kindStar];
                game.raceItems[Renderer.kindStar]++;
                return;
            }
            if (track.phase == 2) {
                track.timersI[track.selectedIndex] = System.currentTimeMillis();
                track.startsI[track.selectedIndex] = track.pointsI[track.selectedIndex];
                track.startsI[track.selectedIndex + 1] = track.pointsI[track.selectedIndex + 1];
                track.heightsI[track.selectedIndex / 2] = track.pointsI[track.selectedIndex + 1];
                track.offsetsI[track.selectedIndex] = track.pointsI[track.selectedIndex];
                track.offsetsI[track.selectedIndex + 1] = track.pointsI[track.selectedIndex + 1];
                track.pointsI[track.selectedIndex] = -1;
                track.pointsI[track.selectedIndex + 1] = -1;
                track.phase = 0;
                game.score += Renderer.scoreValues[Renderer.kindTyres];
                game.raceItems[Renderer.kindTyres]++;
            }
        }
    }

    private void flyForward() {
        speed = launchSpeed;
        gravity = jumpGravity;
        posX = launchX + (launchSpeed * FixedMath.cosFixed(launchAngle) * airTicks >> 10);
        posY = launchY + (launchSpeed * FixedMath.sinFixed(launchAngle) * airTicks >> 10) - gravity * airTicks * airTicks / 2L;
        rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10), heading, posX, posY);
        rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10), heading, posX, posY);
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset, targetHeading, posX, posY);
        leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10), targetHeading, posX, posY);
        rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10), targetHeading, posX, posY);
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
        if (airTicks > 2 || launchSpeed < 0L) {
            checkObstacleHits();
            checkTrackSegments();
        }
        airTicks++;
        if (spinOut) {
            setNextHeading(3);
            addHeading(3);
        }
    }

    private void flyBackward() {
        speed = launchSpeed;
        gravity = jumpGravity;
        posX = launchX - (launchSpeed * FixedMath.cosFixed(launchAngle) * airTicks >> 10);
        posY = launchY - (launchSpeed * FixedMath.sinFixed(launchAngle) * airTicks >> 10) - gravity * airTicks * airTicks / 2L;
        rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10), heading, posX, posY);
        rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10), heading, posX, posY);
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset, targetHeading, posX, posY);
        leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10), targetHeading, posX, posY);
        rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10), targetHeading, posX, posY);
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
        if (airTicks > 5 || launchSpeed < 0L) {
            checkObstacleHits();
            checkTrackSegments();
        }
        airTicks++;
        if (spinOut) {
            setNextHeading(3);
            addHeading(3);
        }
    }

    // Rebuilds the body points around a pivot; side -1 pivots on the left wheel, 1 on the right wheel.
    private void setSensors(int side, long pivotPosX, long pivotPosY, int angle) {
        switch (side) {
            case -1:
                centerSensor = FixedMath.rotatePoint(pivotPosX + (carWidth >> 1), pivotPosY + frontOffset, angle, pivotPosX, pivotPosY);
                rightSensor = FixedMath.rotatePoint(pivotPosX + carWidth, pivotPosY + (rightLean << 10), angle, pivotPosX, pivotPosY);
                frontLeft = FixedMath.rotatePoint(pivotPosX, pivotPosY + (leftLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                frontRight = FixedMath.rotatePoint(pivotPosX + carWidth, pivotPosY + (rightLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                break;
            case 0:
                centerSensor = FixedMath.rotatePoint(pivotPosX, pivotPosY + frontOffset + rearOffset, angle, pivotPosX, pivotPosY);
                rearLeft = FixedMath.rotatePoint(pivotPosX - (carWidth >> 1), pivotPosY + (leftLean << 10) + rearOffset, angle, pivotPosX, pivotPosY);
                rearRight = FixedMath.rotatePoint(pivotPosX + (carWidth >> 1), pivotPosY + (rightLean << 10) + rearOffset, angle, pivotPosX, pivotPosY);
                frontLeft = FixedMath.rotatePoint(pivotPosX - (carWidth >> 2), pivotPosY + (leftLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                frontRight = FixedMath.rotatePoint(pivotPosX + (carWidth >> 2), pivotPosY + (rightLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                break;
            case 1:
                centerSensor = FixedMath.rotatePoint(pivotPosX - (carWidth >> 1), pivotPosY + frontOffset, angle, pivotPosX, pivotPosY);
                leftSensor = FixedMath.rotatePoint(pivotPosX - carWidth, pivotPosY + (leftLean << 10), angle, pivotPosX, pivotPosY);
                frontLeft = FixedMath.rotatePoint(pivotPosX - carWidth, pivotPosY + (leftLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                frontRight = FixedMath.rotatePoint(pivotPosX, pivotPosY + (rightLean << 10) + 3L * rearOffset, angle, pivotPosX, pivotPosY);
                break;
            default:
                break;
        }
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, angle, centerSensor[0], centerSensor[1]);
        posX = (rightSensor[0] + leftSensor[0]) / 2L;
        posY = (rightSensor[1] + leftSensor[1]) / 2L;
    }

    private void applyDrag() {
        if (!keyUp && !keyDown && !rightLanded && !leftLanded) {
            if (heading > 20 && heading < 90) {
                if (speed > 0L) {
                    speed -= (FixedMath.sinFixed(heading) * 1024L >> 10) / 2L;
                } else {
                    speed -= (FixedMath.sinFixed(heading) * 1024L >> 10) / 4L;
                }
            } else if (heading > 270 && heading < 350) {
                if (speed < 0L) {
                    speed -= (FixedMath.sinFixed(180 - heading) * 1024L >> 10) / 2L;
                } else {
                    speed -= (FixedMath.sinFixed(180 - heading) * 1024L >> 10) / 4L;
                }
            } else if (heading <= 20 || heading >= 350) {
                speed -= speed / 6L;
            }
            rearRight[0] += FixedMath.cosFixed(heading) * speed >> 10;
            rearRight[1] += FixedMath.sinFixed(heading) * speed >> 10;
            rearLeft[0] += FixedMath.cosFixed(heading) * speed >> 10;
            rearLeft[1] += FixedMath.sinFixed(heading) * speed >> 10;
            rightSensor[0] += FixedMath.cosFixed(heading) * speed >> 10;
            rightSensor[1] += FixedMath.sinFixed(heading) * speed >> 10;
            leftSensor[0] += FixedMath.cosFixed(heading) * speed >> 10;
            leftSensor[1] += FixedMath.sinFixed(heading) * speed >> 10;
            frontRight[0] += FixedMath.cosFixed(heading) * speed >> 10;
            frontRight[1] += FixedMath.sinFixed(heading) * speed >> 10;
            frontLeft[0] += FixedMath.cosFixed(heading) * speed >> 10;
            frontLeft[1] += FixedMath.sinFixed(heading) * speed >> 10;
            centerSensor[0] += FixedMath.cosFixed(heading) * speed >> 10;
            centerSensor[1] += FixedMath.sinFixed(heading) * speed >> 10;
            tailSensor[0] += FixedMath.cosFixed(heading) * speed >> 10;
            tailSensor[1] += FixedMath.sinFixed(heading) * speed >> 10;
            posX += FixedMath.cosFixed(heading) * speed >> 10;
            posY += FixedMath.sinFixed(heading) * speed >> 10;
            return;
        }
        gravity = 0L;
    }

    private void steer(boolean keepTarget) {
        addHeading(0);
        if (slipRight > 0) {
            if (heading > 180 && targetHeading > 180 || heading < 180 && targetHeading < 180) {
                if (heading > targetHeading) {
                    targetHeading = heading;
                    slipRight = 0;
                    return;
                }
                slipRight = (short) (targetHeading - heading);
                return;
            }
            if (heading < targetHeading) {
                targetHeading = heading;
                slipRight = 0;
                return;
            }
            slipRight = (short) (360 - heading + targetHeading);
            return;
        }
        if (slipLeft > 0) {
            if (heading > 180 && targetHeading > 180 || heading < 180 && targetHeading < 180) {
                if (heading < targetHeading) {
                    targetHeading = heading;
                    slipLeft = 0;
                    return;
                }
                slipLeft = (short) (heading - targetHeading);
                return;
            }
            if (heading > targetHeading) {
                targetHeading = heading;
                slipLeft = 0;
                return;
            }
            slipLeft = (short) (360 - targetHeading + heading);
            return;
        }
        if (!keepTarget) {
            targetHeading = heading;
        }
    }

    private void followTrack() {
        long[] rightCorrection = new long[2];
        long[] leftCorrection = new long[2];
        int i = 0;
        while (i < track.posX.length - 1) {
            if (rearLeft[0] < track.posX[i] || rearLeft[0] >= track.posX[i + 1]) {
                i++;
                continue;
            }
            long dist;
            if ((dist = FixedMath.distanceToLineSquared(rearLeft[0], rearLeft[1], track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1])) > 10L) {
                long[] dir = FixedMath.lineNormal(track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1], rearLeft[0], rearLeft[1]);
                leftCorrection[0] = dir[0] * (FixedMath.sqrt(dist) - margin);
                leftCorrection[1] = dir[1] * (FixedMath.sqrt(dist) - margin);
                leftCorrection[0] >>= 10;
                leftCorrection[1] >>= 10;
                segIndexA = i;
            }
            if (!keyDown && !keyUp && i < track.posX.length - 2) {
                int angle1 = FixedMath.angleDegrees(track.posX[i], track.posY[i], track.posX[i + 1], track.posY[i + 1]);
                int angle2 = FixedMath.angleDegrees(track.posX[i + 1], track.posY[i + 1], track.posX[i + 2], track.posY[i + 2]);
                if (rearLeft[0] + margin > track.posX[i + 1] && rearLeft[0] - margin < track.posX[i + 1] && angle1 > 45 && angle1 < 90
                        && (angle2 < 15 || angle2 > 345)) {
                    leftCorrection[1] += (rearLeft[1] - track.posY[i + 1]) / 2L;
                }
                if (rearLeft[0] + margin > track.posX[i + 1] && rearLeft[0] - margin < track.posX[i + 1] && angle1 < -45 && angle1 > -90
                        && (angle2 < 15 || angle2 > 345)) {
                    leftCorrection[1] += margin / 4L;
                    rearLeft[0] += margin / 3L;
                }
            }
            break;
        }
        int j = 0;
        while (j < track.posX.length - 1) {
            if (rearRight[0] <= track.posX[j] || rearRight[0] > track.posX[j + 1]) {
                j++;
                continue;
            }
            long dist;
            if ((dist = FixedMath.distanceToLineSquared(rearRight[0], rearRight[1], track.posX[j], track.posY[j], track.posX[j + 1], track.posY[j + 1])) > 10L) {
                long[] dir = FixedMath.lineNormal(track.posX[j], track.posY[j], track.posX[j + 1], track.posY[j + 1], rearRight[0], rearRight[1]);
                rightCorrection[0] = dir[0] * (FixedMath.sqrt(dist) - margin);
                rightCorrection[1] = dir[1] * (FixedMath.sqrt(dist) - margin);
                rightCorrection[0] >>= 10;
                rightCorrection[1] >>= 10;
                segIndexB = j;
            }
            if (!keyDown && !keyUp && j > 0 && j < track.posX.length - 1) {
                int angle1 = FixedMath.angleDegrees(track.posX[j - 1], track.posY[j - 1], track.posX[j], track.posY[j]);
                int angle2 = FixedMath.angleDegrees(track.posX[j], track.posY[j], track.posX[j + 1], track.posY[j + 1]);
                if (rearRight[0] + margin > track.posX[j] && rearRight[0] - margin < track.posX[j] && angle2 < -45 && angle2 > -90 && (angle1 < 15 || angle1 > 345)) {
                    rightCorrection[1] += (rearRight[1] - track.posY[j]) / 2L;
                }
                if (rearRight[0] + margin > track.posX[j] && rearRight[0] - margin < track.posX[j] && angle2 > 45 && angle2 < 90 && (angle1 < 15 || angle1 > 345)) {
                    rightCorrection[1] += margin / 4L;
                    rearRight[0] -= margin / 3L;
                }
            }
            break;
        }
        if (segIndexA == segIndexB) {
            rearLeft[1] -= leftCorrection[1];
            rearRight[1] -= rightCorrection[1];
            if (driftSide != -1 || targetHeading == heading || targetHeading == heading + 1) {
                leftSensor[1] -= leftCorrection[1];
            }
            if (driftSide != 1 || targetHeading == heading || targetHeading == heading - 1) {
                rightSensor[1] -= rightCorrection[1];
            }
            heading = FixedMath.angleDegrees(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1]);
            steer(false);
            addHeading(0);
            posX = (rearRight[0] + rearLeft[0]) / 2L;
            posY = (rearRight[1] + rearLeft[1]) / 2L;
            rearLeft[0] = posX - (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearLeft[1] = posY - (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[0] = posX + (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[1] = posY + (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            posX = (rightSensor[0] + leftSensor[0]) / 2L;
            posY = (rightSensor[1] + leftSensor[1]) / 2L;
            leftSensor[0] = posX - (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            leftSensor[1] = posY - (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[0] = posX + (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[1] = posY + (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
        } else {
            if (segIndexB - segIndexA >= 2) {
                if (forwardVec[0] > 0L && track.posY[segIndexB + 1] <= track.posY[segIndexB] && speed > maxSpeed / 3L && (targetHeading < 80 || targetHeading > 345)
                        && FixedMath.angleDegrees(track.posX[segIndexA + 1], track.posY[segIndexA + 1], track.posX[segIndexA + 2], track.posY[segIndexA + 2]) < 0) {
                    long dist;
                    if ((dist = FixedMath.distanceToLineSquared(rearRight[0], rearRight[1], track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1],
                            track.posY[segIndexA + 1])) > 10L) {
                        long[] dir = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1],
                                rearRight[0], rearRight[1]);
                        rightCorrection[0] = dir[0] * (FixedMath.sqrt(dist) - margin);
                        rightCorrection[1] = dir[1] * (FixedMath.sqrt(dist) - margin);
                        rightCorrection[0] >>= 10;
                        rightCorrection[1] >>= 10;
                    }
                    long leftDist;
                    if ((leftDist = FixedMath.distanceToLineSquared(rearLeft[0], rearLeft[1], track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1],
                            track.posY[segIndexA + 1])) > 10L) {
                        long[] dir = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1],
                                rearLeft[0], rearLeft[1]);
                        leftCorrection[0] = dir[0] * (FixedMath.sqrt(leftDist) - margin);
                        leftCorrection[1] = dir[1] * (FixedMath.sqrt(leftDist) - margin);
                        leftCorrection[0] >>= 10;
                        leftCorrection[1] >>= 10;
                    }
                    rearLeft[1] -= leftCorrection[1];
                    rearRight[1] -= rightCorrection[1];
                    if (driftSide != -1 || targetHeading == heading || targetHeading == heading + 1) {
                        leftSensor[1] -= leftCorrection[1];
                    }
                    if (driftSide != 1 || targetHeading == heading || targetHeading == heading - 1) {
                        rightSensor[1] -= rightCorrection[1];
                    }
                    heading = FixedMath.angleDegrees(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]);
                    steer(false);
                    addHeading(0);
                } else if (speed <= maxSpeed / 3L) {
                    boolean flat = true;
                    int seg = segIndexA;
                    while (seg <= segIndexB) {
                        if (track.posY[seg + 1] - track.posY[seg] <= margin && track.posY[seg] - track.posY[seg + 1] <= margin) {
                            seg++;
                            continue;
                        }
                        flat = false;
                        // A tall step over a short distance launches the car.
                        if ((track.posY[seg + 1] - track.posY[seg] > 32768L || track.posY[seg] - track.posY[seg + 1] > 32768L)
                                && track.posX[seg + 1] - track.posX[seg] < 8192L) {
                            airborne = true;
                            launchSpeed = 5000L;
                            jumpGravity = 1024L;
                            if (speed > 0L) {
                                posX += 8192L;
                                targetHeading = 310;
                                heading = 310;
                                addHeading(0);
                                launchAngle = 310;
                            } else {
                                posX -= 8192L;
                                targetHeading = 60;
                                heading = 60;
                                addHeading(0);
                                launchAngle = 240;
                            }
                            airTicks = -3;
                            launchX = posX;
                            launchY = posY;
                            if (keyUp) {
                                savedKeyUp = true;
                            } else {
                                savedKeyUp = false;
                            }
                            if (keyDown) {
                                savedKeyDown = true;
                                return;
                            }
                            savedKeyDown = false;
                            return;
                        }
                        break;
                    }
                    if (flat) {
                        long dist;
                        if ((dist = FixedMath.distanceToLineSquared(rearRight[0], rearRight[1], track.posX[segIndexA],
                                Math.max(track.posY[segIndexA], track.posY[segIndexA + 1]), track.posX[segIndexB + 1],
                                Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]))) > 10L) {
                            long[] dir = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexB + 1],
                                    Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]), rearRight[0], rearRight[1]);
                            rightCorrection[0] = dir[0] * (FixedMath.sqrt(dist) - margin);
                            rightCorrection[1] = dir[1] * (FixedMath.sqrt(dist) - margin);
                            rightCorrection[0] >>= 10;
                            rightCorrection[1] >>= 10;
                        }
                        long leftDist;
                        if ((leftDist = FixedMath.distanceToLineSquared(rearLeft[0], rearLeft[1], track.posX[segIndexA],
                                Math.max(track.posY[segIndexA], track.posY[segIndexA + 1]), track.posX[segIndexB + 1],
                                Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]))) > 10L) {
                            long[] dir = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexB + 1],
                                    Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]), rearLeft[0], rearLeft[1]);
                            leftCorrection[0] = dir[0] * (FixedMath.sqrt(leftDist) - margin);
                            leftCorrection[1] = dir[1] * (FixedMath.sqrt(leftDist) - margin);
                            leftCorrection[0] >>= 10;
                            leftCorrection[1] >>= 10;
                        }
                        rearLeft[1] -= leftCorrection[1];
                        rearRight[1] -= rightCorrection[1];
                        if (driftSide != -1 || targetHeading == heading || targetHeading == heading + 1) {
                            leftSensor[1] -= leftCorrection[1];
                        }
                        if (driftSide != 1 || targetHeading == heading || targetHeading == heading - 1) {
                            rightSensor[1] -= rightCorrection[1];
                        }
                        heading = FixedMath.angleDegrees(track.posX[segIndexA], Math.max(track.posY[segIndexA], track.posY[segIndexA + 1]), track.posX[segIndexB + 1],
                                Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]));
                        steer(false);
                        addHeading(0);
                    } else {
                        rearLeft[1] -= leftCorrection[1];
                        rearRight[1] -= rightCorrection[1];
                        if (driftSide != -1 || targetHeading == heading || targetHeading == heading + 1) {
                            leftSensor[1] -= leftCorrection[1];
                        }
                        if (driftSide != 1 || targetHeading == heading || targetHeading == heading - 1) {
                            rightSensor[1] -= rightCorrection[1];
                        }
                        if (speed > 0L) {
                            speed += 512L;
                        } else {
                            speed -= 512L;
                        }
                        heading = FixedMath.angleDegrees(leftSensor[0], leftSensor[1], rightSensor[0], rightSensor[1]);
                        steer(false);
                        addHeading(0);
                    }
                }
            } else {
                rearLeft[1] -= leftCorrection[1];
                rearRight[1] -= rightCorrection[1];
                if (driftSide != -1 || targetHeading == heading || targetHeading == heading + 1) {
                    leftSensor[1] -= leftCorrection[1];
                }
                if (driftSide != 1 || targetHeading == heading || targetHeading == heading - 1) {
                    rightSensor[1] -= rightCorrection[1];
                }
                if (speed > 0L) {
                    if (FixedMath.angleDegrees(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1]) >= 46 && speed > maxSpeed / 2L) {
                        heading = FixedMath.angleDegrees(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1]);
                        steer(false);
                        addHeading(0);
                    } else {
                        heading = FixedMath.angleDegrees(rearLeft[0], rearLeft[1], rearRight[0], rearRight[1]);
                        steer(false);
                        addHeading(0);
                        if (heading <= -46 && speed > maxSpeed / 2L && keyUp) {
                            heading = FixedMath.angleDegrees(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1]);
                            steer(false);
                            addHeading(0);
                        }
                    }
                } else if (speed < 0L) {
                    if (FixedMath.angleDegrees(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]) <= -46
                            && speed < -(maxSpeed / 2L)) {
                        heading = FixedMath.angleDegrees(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]);
                        steer(false);
                        addHeading(0);
                        if (keyDown) {
                            posX = track.posX[segIndexA + 1] - 23L * FixedMath.cosFixed(heading);
                            posY = track.posY[segIndexA + 1] - 23L * FixedMath.sinFixed(heading);
                            rearLeft = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, heading, posX, posY);
                            rearRight = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, heading, posX, posY);
                            posX = track.posX[segIndexA + 1] - 23L * FixedMath.cosFixed(targetHeading);
                            posY = track.posY[segIndexA + 1] - 23L * FixedMath.sinFixed(targetHeading);
                            centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, targetHeading, posX, posY);
                            leftSensor = FixedMath.rotatePoint(posX - (carWidth >> 1), posY + (leftLean << 10) + rearOffset, targetHeading, posX, posY);
                            rightSensor = FixedMath.rotatePoint(posX + (carWidth >> 1), posY + (rightLean << 10) + rearOffset, targetHeading, posX, posY);
                            tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
                        }
                    } else {
                        heading = FixedMath.angleDegrees(rearLeft[0], rearLeft[1], rearRight[0], rearRight[1]);
                        steer(false);
                        addHeading(0);
                        if (heading >= 46 && speed < -maxSpeed / 2L && keyDown) {
                            heading = FixedMath.angleDegrees(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]);
                            steer(false);
                            addHeading(0);
                        }
                    }
                } else {
                    heading = FixedMath.angleDegrees(rearRight[0], rearRight[1], rearLeft[0], rearLeft[1]);
                    steer(false);
                    addHeading(0);
                }
            }
            addHeading(0);
            posX = (rearRight[0] + rearLeft[0]) / 2L;
            posY = (rearRight[1] + rearLeft[1]) / 2L;
            rearLeft[0] = posX - (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearLeft[1] = posY - (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[0] = posX + (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[1] = posY + (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            posX = (rightSensor[0] + leftSensor[0]) / 2L;
            posY = (rightSensor[1] + leftSensor[1]) / 2L;
            leftSensor[0] = posX - (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            leftSensor[1] = posY - (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[0] = posX + (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[1] = posY + (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
            int segmentAngle = FixedMath.angleDegrees(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]);
            // Leaving a ramp fast enough makes the car jump.
            if ((forwardVec[0] > 0L
                    && (track.posY[segIndexB + 1] <= track.posY[segIndexB] || track.posY[segIndexB - 1] > track.posY[segIndexB] && track.posY[segIndexB - 1] > track.posY[segIndexB + 1])
                    || forwardVec[0] < 0L && track.posY[segIndexA] < track.posY[segIndexA + 1]) && speed > maxSpeed / 3L && (segmentAngle > 35 && segmentAngle < 90
                    && segIndexB - segIndexA < 2 || segmentAngle > 25 && segmentAngle < 90 && FixedMath.toInt(track.posX[segIndexA + 1] - track.posX[segIndexA]) >= 20
                    || (segmentAngle >= -5 && segmentAngle <= 5 || segmentAngle >= 358 && segmentAngle <= 360)
                    && (track.posY[segIndexB - 1] > track.posY[segIndexB] + rearOffset || track.posY[segIndexA + 1] > track.posY[segIndexB] + rearOffset))
                    && (targetHeading < 80 || targetHeading > 345)) {
                airborne = true;
                launchSpeed = speed;
                jumpGravity = 1024L;
                launchAngle = segmentAngle;
                if (launchAngle > 340 && launchAngle < 360) {
                    launchAngle = 0;
                    rightLean = 0;
                    leftLean = 0;
                }
                airTicks = 0;
                launchX = posX;
                launchY = posY;
                if (keyUp) {
                    savedKeyUp = true;
                } else {
                    savedKeyUp = false;
                }
                if (keyDown) {
                    savedKeyDown = true;
                } else {
                    savedKeyDown = false;
                }
            }
        }
        if (slipRight == 0) {
            rightSensor[0] = rearRight[0];
            rightSensor[1] = rearRight[1];
        }
        if (slipLeft == 0) {
            leftSensor[0] = rearLeft[0];
            leftSensor[1] = rearLeft[1];
        }
        posX = (rightSensor[0] + leftSensor[0]) / 2L;
        posY = (rightSensor[1] + leftSensor[1]) / 2L;
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset, targetHeading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
        if (rearLeft[1] < track.posY[segIndexA] + 50L && rearLeft[1] > track.posY[segIndexA] - 50L) {
            rearLeft[1] += margin;
        }
        if (rearRight[1] < track.posY[segIndexB] + 50L && rearRight[1] > track.posY[segIndexB] - 50L) {
            rearRight[1] += margin;
        }
    }

    private boolean separateFromWall() {
        int rightSide = FixedMath.sideOfLine(rearRight[0], rearRight[1], track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1]);
        int leftSide = FixedMath.sideOfLine(rearLeft[0], rearLeft[1], track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1]);
        long[] push = new long[2];
        if (rightSide == -1) {
            if (leftSide == -1) {
                if (segIndexB - segIndexA >= 2) {
                    push[1] = FixedMath.lineNormal(track.posX[segIndexA], Math.max(track.posY[segIndexA], track.posY[segIndexA + 1]), track.posX[segIndexB + 1],
                            Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]), rearRight[0], rearRight[1])[1] * 40L;
                    rearRight[1] -= push[1];
                    rightSensor[1] -= push[1];
                    push[1] = FixedMath.lineNormal(track.posX[segIndexA], Math.max(track.posY[segIndexA], track.posY[segIndexA + 1]), track.posX[segIndexB + 1],
                            Math.max(track.posY[segIndexB], track.posY[segIndexB + 1]), rearLeft[0], rearLeft[1])[1] * 40L;
                    rearLeft[1] -= push[1];
                    leftSensor[1] -= push[1];
                } else {
                    push[1] = FixedMath.lineNormal(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1], rearRight[0], rearRight[1])[1]
                            * 40L;
                    rearRight[1] -= push[1];
                    rightSensor[1] -= push[1];
                    push[1] = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1], rearLeft[0], rearLeft[1])[1] * 40L;
                    rearLeft[1] -= push[1];
                    leftSensor[1] -= push[1];
                }
            } else {
                push[1] = FixedMath.lineNormal(track.posX[segIndexB], track.posY[segIndexB], track.posX[segIndexB + 1], track.posY[segIndexB + 1], rearRight[0], rearRight[1])[1] * 40L;
                rearRight[1] -= push[1];
                rightSensor[1] -= push[1];
            }
        } else {
            if (leftSide != -1) {
                return false;
            }
            push[1] = FixedMath.lineNormal(track.posX[segIndexA], track.posY[segIndexA], track.posX[segIndexA + 1], track.posY[segIndexA + 1], rearLeft[0], rearLeft[1])[1] * 40L;
            rearLeft[1] -= push[1];
            leftSensor[1] -= push[1];
        }
        posX = (rightSensor[0] + leftSensor[0]) / 2L;
        posY = (rightSensor[1] + leftSensor[1]) / 2L;
        heading = FixedMath.angleDegrees(rearRight[0], rearRight[1], rearLeft[0], rearLeft[1]);
        steer(false);
        addHeading(0);
        frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
        centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset + rearOffset, targetHeading, posX, posY);
        tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
        return true;
    }

    private void checkObstacles() {
        crushCars(posX);
        crushVans(posX);
        crushPickupTrucks(posX);
        crushBuses(posX);
        if (onVehicle) {
            heading = FixedMath.angleDegrees(rearLeft[0], rearLeft[1], rearRight[0], rearRight[1]);
            targetHeading = FixedMath.angleDegrees(leftSensor[0], leftSensor[1], rightSensor[0], rightSensor[1]);
            steer(true);
            addHeading(0);
            posX = (rearRight[0] + rearLeft[0]) / 2L;
            posY = (rearRight[1] + rearLeft[1]) / 2L;
            rearLeft[0] = posX - (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearLeft[1] = posY - (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[0] = posX + (FixedMath.cosFixed(heading) * (carWidth / 2L) >> 10);
            rearRight[1] = posY + (FixedMath.sinFixed(heading) * (carWidth / 2L) >> 10);
            posX = (rightSensor[0] + leftSensor[0]) / 2L;
            posY = (rightSensor[1] + leftSensor[1]) / 2L;
            leftSensor[0] = posX - (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            leftSensor[1] = posY - (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[0] = posX + (FixedMath.cosFixed(targetHeading) * (carWidth / 2L) >> 10);
            rightSensor[1] = posY + (FixedMath.sinFixed(targetHeading) * (carWidth / 2L) >> 10);
            centerSensor = FixedMath.rotatePoint(posX, posY + frontOffset, targetHeading, posX, posY);
            frontLeft = FixedMath.rotatePoint(posX - (carWidth >> 2), posY + (leftLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
            frontRight = FixedMath.rotatePoint(posX + (carWidth >> 2), posY + (rightLean << 10) + 3L * rearOffset, targetHeading, posX, posY);
            tailSensor = FixedMath.rotatePoint(centerSensor[0], centerSensor[1] - 3072L + rearOffset, targetHeading, centerSensor[0], centerSensor[1]);
            onVehicle = false;
            if (speed > 3L * maxSpeed / 4L && !leftOnVehicle && targetHeading < 80) {
                airborne = true;
                launchSpeed = speed;
                speed /= 3L;
                jumpGravity = 1024L;
                launchAngle = 60;
                airTicks = 0;
                launchX = posX;
                launchY = posY;
                if (keyUp) {
                    savedKeyUp = true;
                } else {
                    savedKeyUp = false;
                }
                if (keyDown) {
                    savedKeyDown = true;
                } else {
                    savedKeyDown = false;
                }
                spinOut = true;
            }
            leftOnVehicle = false;
            updateFrame();
        }
    }

    public final void drawSmoke() {
        int offset = 64 - FixedMath.toInt(posX);
        for (int i = 0; i < 30; i++) {
            EffectPool.spawn(FixedMath.toInt(posX) + game.random.nextInt() % 140 + offset, 116 - FixedMath.toInt(posY) - Math.abs(game.random.nextInt() % 77), 90, 120,
                    5, 10, 3, 1, 1000, 1, 255, true);
            EffectPool.spawn(FixedMath.toInt(posX) + game.random.nextInt() % 140 + offset, 116 - FixedMath.toInt(posY) - Math.abs(game.random.nextInt() % 77), 90, 120,
                    5, 10, 3, 1, 1000, 1, 16777215, true);
            EffectPool.spawn(FixedMath.toInt(posX) + game.random.nextInt() % 140 + offset, 116 - FixedMath.toInt(posY) - Math.abs(game.random.nextInt() % 77), 90, 120,
                    5, 10, 3, 1, 1000, 1, 16711680, true);
            if (Math.abs(game.random.nextInt() % 5) == 2) {
                return;
            }
        }
    }

    private void crushCars(long cameraX) {
        int offset = 64 - FixedMath.toInt(cameraX);
        for (int idx = 0; idx < track.pointsA.length; idx += 2) {
            if (overlaps(track.pointsA[idx] + offset, 116 - track.pointsA[idx + 1], 19L, 19L, 0L, 0L, 128L, 116L)) {
                if (leftSensor[0] >= track.pointsA[idx] << 10 && leftSensor[0] < track.pointsA[idx] + barrierHeightsA[0].length << 10) {
                    int column = (int) (leftSensor[0] >> 10) - track.pointsA[idx];
                    leftSensor[1] = (track.pointsA[idx + 1] + barrierHeightsA[track.typesA[idx / 2] / 10][column] - 13 << 10) + margin;
                    rearLeft[1] = (track.pointsA[idx + 1] + barrierHeightsA[track.typesA[idx / 2] / 10][column] - 13 << 10) + margin;
                    onVehicle = true;
                    leftOnVehicle = true;
                    if (track.typesA[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.typesA[idx / 2]++;
                        } else {
                            track.typesA[idx / 2] += 2;
                        }
                        EffectPool.spawn(track.pointsA[idx] + offset, 116 - track.pointsA[idx + 1], 90, 120, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesA[idx / 2] > 20 && !track.flagsA[idx / 2]) {
                            track.flagsA[idx / 2] = true;
                            game.raceItems[Renderer.kindCar]++;
                            game.score += Renderer.scoreValues[Renderer.kindCar];
                        }
                    }
                }
                if (rightSensor[0] >= track.pointsA[idx] << 10 && rightSensor[0] < track.pointsA[idx] + barrierHeightsA[0].length << 10) {
                    int column = (int) (rightSensor[0] >> 10) - track.pointsA[idx];
                    rightSensor[1] = (track.pointsA[idx + 1] + barrierHeightsA[track.typesA[idx / 2] / 10][column] - 13 << 10) + margin;
                    rearRight[1] = (track.pointsA[idx + 1] + barrierHeightsA[track.typesA[idx / 2] / 10][column] - 13 << 10) + margin;
                    onVehicle = true;
                    if (track.typesA[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.typesA[idx / 2]++;
                        } else {
                            track.typesA[idx / 2] += 2;
                        }
                        EffectPool.spawn(track.pointsA[idx] + offset, 116 - track.pointsA[idx + 1], 60, 90, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesA[idx / 2] > 20 && !track.flagsA[idx / 2]) {
                            track.flagsA[idx / 2] = true;
                            game.raceItems[Renderer.kindCar]++;
                            game.score += Renderer.scoreValues[Renderer.kindCar];
                        }
                    }
                }
            }
        }
    }

    private void crushVans(long cameraX) {
        int offset = 64 - FixedMath.toInt(cameraX);
        for (int idx = 0; idx < track.pointsB.length; idx += 2) {
            if (overlaps(track.pointsB[idx] + offset, 116 - track.pointsB[idx + 1], 19L, 13L, 0L, 0L, 128L, 116L)) {
                if (leftSensor[0] >= track.pointsB[idx] << 10 && leftSensor[0] < track.pointsB[idx] + barrierHeightsB[0].length << 10) {
                    int column = (int) (leftSensor[0] >> 10) - track.pointsB[idx];
                    leftSensor[1] = (track.pointsB[idx + 1] + barrierHeightsB[track.typesB[idx / 2] / 10][column] - 13 << 10) + margin;
                    rearLeft[1] = (track.pointsB[idx + 1] + barrierHeightsB[track.typesB[idx / 2] / 10][column] - 13 << 10) + margin;
                    onVehicle = true;
                    leftOnVehicle = true;
                    if (track.typesB[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.typesB[idx / 2]++;
                        } else {
                            track.typesB[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsB[idx], 116 - track.pointsB[idx + 1], 90, 120, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesB[idx / 2] > 20 && !track.flagsB[idx / 2]) {
                            track.flagsB[idx / 2] = true;
                            game.raceItems[Renderer.kindVan]++;
                            game.score += Renderer.scoreValues[Renderer.kindVan];
                        }
                    }
                }
                if (rightSensor[0] >= track.pointsB[idx] << 10 && rightSensor[0] < track.pointsB[idx] + barrierHeightsB[0].length << 10) {
                    int column = (int) (rightSensor[0] >> 10) - track.pointsB[idx];
                    rightSensor[1] = (track.pointsB[idx + 1] + barrierHeightsB[track.typesB[idx / 2] / 10][column] - 13 << 10) + margin;
                    rearRight[1] = (track.pointsB[idx + 1] + barrierHeightsB[track.typesB[idx / 2] / 10][column] - 13 << 10) + margin;
                    onVehicle = true;
                    if (track.typesB[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.typesB[idx / 2]++;
                        } else {
                            track.typesB[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsB[idx], 116 - track.pointsB[idx + 1], 60, 90, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesB[idx / 2] > 20 && !track.flagsB[idx / 2]) {
                            track.flagsB[idx / 2] = true;
                            game.raceItems[Renderer.kindVan]++;
                            game.score += Renderer.scoreValues[Renderer.kindVan];
                        }
                    }
                }
            }
        }
    }

    private void crushPickupTrucks(long cameraX) {
        int offset = 64 - FixedMath.toInt(cameraX);
        for (int idx = 0; idx < track.pointsC.length; idx += 2) {
            if (overlaps(track.pointsC[idx] + offset, 116 - track.pointsC[idx + 1], 18L, 23L, 0L, 0L, 128L, 116L)) {
                if (leftSensor[0] >= track.pointsC[idx] << 10 && leftSensor[0] < track.pointsC[idx] + barrierHeightsC[0].length << 10) {
                    int column = (int) (leftSensor[0] >> 10) - track.pointsC[idx];
                    leftSensor[1] = (track.pointsC[idx + 1] + barrierHeightsC[track.typesC[idx / 2] / 20][column] - 23 << 10) + margin;
                    rearLeft[1] = (track.pointsC[idx + 1] + barrierHeightsC[track.typesC[idx / 2] / 20][column] - 23 << 10) + margin;
                    onVehicle = true;
                    leftOnVehicle = true;
                    if (track.typesC[idx / 2] < 58) {
                        if (speed > maxSpeed / 2L) {
                            track.typesC[idx / 2]++;
                        } else {
                            track.typesC[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsC[idx], 116 - track.pointsC[idx + 1], 120, 150, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesC[idx / 2] > 40 && !track.flagsC[idx / 2]) {
                            track.flagsC[idx / 2] = true;
                            game.raceItems[Renderer.kindPickupTruck]++;
                            game.score += Renderer.scoreValues[Renderer.kindPickupTruck];
                        }
                    }
                }
                if (rightSensor[0] >= track.pointsC[idx] << 10 && rightSensor[0] < track.pointsC[idx] + barrierHeightsC[0].length << 10) {
                    int column = (int) (rightSensor[0] >> 10) - track.pointsC[idx];
                    rightSensor[1] = (track.pointsC[idx + 1] + barrierHeightsC[track.typesC[idx / 2] / 20][column] - 23 << 10) + margin;
                    rearRight[1] = (track.pointsC[idx + 1] + barrierHeightsC[track.typesC[idx / 2] / 20][column] - 23 << 10) + margin;
                    onVehicle = true;
                    if (track.typesC[idx / 2] < 58) {
                        if (speed > maxSpeed / 2L) {
                            track.typesC[idx / 2]++;
                        } else {
                            track.typesC[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsC[idx], 116 - track.pointsC[idx + 1], 30, 60, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesC[idx / 2] > 40 && !track.flagsC[idx / 2]) {
                            track.flagsC[idx / 2] = true;
                            game.raceItems[Renderer.kindPickupTruck]++;
                            game.score += Renderer.scoreValues[Renderer.kindPickupTruck];
                        }
                    }
                }
            }
        }
    }

    private void crushBuses(long cameraX) {
        int offset = 64 - FixedMath.toInt(cameraX);
        for (int idx = 0; idx < track.pointsD.length; idx += 2) {
            if (overlaps(track.pointsD[idx] + offset, 116 - track.pointsD[idx + 1], 40L, 21L, 0L, 0L, 128L, 116L)) {
                if (leftSensor[0] >= track.pointsD[idx] << 10 && leftSensor[0] < track.pointsD[idx] + barrierHeightsD[0].length << 10) {
                    int column = (int) (leftSensor[0] >> 10) - track.pointsD[idx];
                    leftSensor[1] = (track.pointsD[idx + 1] + barrierHeightsD[track.typesD[idx / 2] / 20][column] - 21 << 10) + margin;
                    rearLeft[1] = (track.pointsD[idx + 1] + barrierHeightsD[track.typesD[idx / 2] / 20][column] - 21 << 10) + margin;
                    onVehicle = true;
                    leftOnVehicle = true;
                    if (track.typesD[idx / 2] < 20) {
                        if (speed > maxSpeed / 2L) {
                            track.typesD[idx / 2]++;
                        } else {
                            track.typesD[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsD[idx], 116 - track.pointsD[idx + 1], 120, 150, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesD[idx / 2] > 10 && !track.flagsD[idx / 2]) {
                            track.flagsD[idx / 2] = true;
                            game.raceItems[Renderer.kindBus]++;
                            game.score += Renderer.scoreValues[Renderer.kindBus];
                        }
                    }
                }
                if (rightSensor[0] >= track.pointsD[idx] << 10 && rightSensor[0] < track.pointsD[idx] + barrierHeightsD[0].length << 10) {
                    int column = (int) (rightSensor[0] >> 10) - track.pointsD[idx];
                    rightSensor[1] = (track.pointsD[idx + 1] + barrierHeightsD[track.typesD[idx / 2] / 20][column] - 21 << 10) + margin;
                    rearRight[1] = (track.pointsD[idx + 1] + barrierHeightsD[track.typesD[idx / 2] / 20][column] - 21 << 10) + margin;
                    onVehicle = true;
                    if (track.typesD[idx / 2] < 20) {
                        if (speed > maxSpeed / 2L) {
                            track.typesD[idx / 2]++;
                        } else {
                            track.typesD[idx / 2] += 2;
                        }
                        EffectPool.spawn(offset + track.pointsD[idx], 116 - track.pointsD[idx + 1], 30, 60, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.typesD[idx / 2] > 10 && !track.flagsD[idx / 2]) {
                            track.flagsD[idx / 2] = true;
                            game.raceItems[Renderer.kindBus]++;
                            game.score += Renderer.scoreValues[Renderer.kindBus];
                        }
                    }
                }
            }
        }
    }

    private void checkObstacleHits() {
        int offset = 64 - FixedMath.toInt(posX);
        try {
            for (int idx = 0; idx < track.pointsA.length; idx += 2) {
                if (overlaps(FixedMath.toInt(leftSensor[0]) + offset, 116 - FixedMath.toInt(leftSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsA[idx] << 10) + offset,
                        116 - (track.pointsA[idx + 1] - 13 + barrierHeightsA[track.typesA[idx / 2] / 10][9]), 19L,
                        barrierHeightsA[track.typesA[idx / 2] / 10][9])) {
                    crushVehicle(idx, (byte) 0);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(rightSensor[0]) + offset, 116 - FixedMath.toInt(rightSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsA[idx] << 10) + offset,
                        116 - (track.pointsA[idx + 1] - 13 + barrierHeightsA[track.typesA[idx / 2] / 10][9]), 19L,
                        barrierHeightsA[track.typesA[idx / 2] / 10][9])) {
                    crushVehicle(idx, (byte) 0);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(frontLeft[0]) + offset, 116 - FixedMath.toInt(frontLeft[1]), 2L, 2L, FixedMath.toInt(track.pointsA[idx] << 10) + offset,
                        116 - (track.pointsA[idx + 1] - 13 + barrierHeightsA[track.typesA[idx / 2] / 10][9]), 19L,
                        barrierHeightsA[track.typesA[idx / 2] / 10][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
                if (overlaps(FixedMath.toInt(frontRight[0]) + offset, 116 - FixedMath.toInt(frontRight[1]), 2L, 2L, FixedMath.toInt(track.pointsA[idx] << 10) + offset,
                        116 - (track.pointsA[idx + 1] - 13 + barrierHeightsA[track.typesA[idx / 2] / 10][9]), 19L,
                        barrierHeightsA[track.typesA[idx / 2] / 10][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.pointsB.length; idx += 2) {
                if (overlaps(FixedMath.toInt(leftSensor[0]) + offset, 116 - FixedMath.toInt(leftSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsB[idx] << 10) + offset,
                        116 - (track.pointsB[idx + 1] - 13 + barrierHeightsB[track.typesB[idx / 2] / 10][9]), 19L,
                        barrierHeightsB[track.typesB[idx / 2] / 10][9])) {
                    crushVehicle(idx, (byte) 1);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(rightSensor[0]) + offset, 116 - FixedMath.toInt(rightSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsB[idx] << 10) + offset,
                        116 - (track.pointsB[idx + 1] - 13 + barrierHeightsB[track.typesB[idx / 2] / 10][9]), 19L,
                        barrierHeightsB[track.typesB[idx / 2] / 10][9])) {
                    crushVehicle(idx, (byte) 1);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(frontLeft[0]) + offset, 116 - FixedMath.toInt(frontLeft[1]), 2L, 2L, FixedMath.toInt(track.pointsB[idx] << 10) + offset,
                        116 - (track.pointsB[idx + 1] - 13 + barrierHeightsB[track.typesB[idx / 2] / 10][9]), 19L,
                        barrierHeightsB[track.typesB[idx / 2] / 10][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
                if (overlaps(FixedMath.toInt(frontRight[0]) + offset, 116 - FixedMath.toInt(frontRight[1]), 2L, 2L, FixedMath.toInt(track.pointsB[idx] << 10) + offset,
                        116 - (track.pointsB[idx + 1] - 13 + barrierHeightsB[track.typesB[idx / 2] / 10][9]), 19L,
                        barrierHeightsB[track.typesB[idx / 2] / 10][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.pointsC.length; idx += 2) {
                if (overlaps(FixedMath.toInt(leftSensor[0]) + offset, 116 - FixedMath.toInt(leftSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsC[idx] << 10) + offset,
                        116 - (track.pointsC[idx + 1] - 23 + barrierHeightsC[track.typesC[idx / 2] / 20][9]), 18L, barrierHeightsC[track.typesC[idx / 2] / 20][9])) {
                    crushVehicle(idx, (byte) 2);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(rightSensor[0]) + offset, 116 - FixedMath.toInt(rightSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsC[idx] << 10) + offset,
                        116 - (track.pointsC[idx + 1] - 23 + barrierHeightsC[track.typesC[idx / 2] / 20][9]), 18L, barrierHeightsC[track.typesC[idx / 2] / 20][9])) {
                    crushVehicle(idx, (byte) 2);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(frontLeft[0]) + offset, 116 - FixedMath.toInt(frontLeft[1]), 2L, 2L, FixedMath.toInt(track.pointsC[idx] << 10) + offset,
                        116 - (track.pointsC[idx + 1] - 23 + barrierHeightsC[track.typesC[idx / 2] / 20][9]), 18L, barrierHeightsC[track.typesC[idx / 2] / 20][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
                if (overlaps(FixedMath.toInt(frontRight[0]) + offset, 116 - FixedMath.toInt(frontRight[1]), 2L, 2L, FixedMath.toInt(track.pointsC[idx] << 10) + offset,
                        116 - (track.pointsC[idx + 1] - 23 + barrierHeightsC[track.typesC[idx / 2] / 20][9]), 18L, barrierHeightsC[track.typesC[idx / 2] / 20][9])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.pointsD.length; idx += 2) {
                if (overlaps(FixedMath.toInt(leftSensor[0]) + offset, 116 - FixedMath.toInt(leftSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsD[idx] << 10) + offset,
                        116 - (track.pointsD[idx + 1] - 21 + barrierHeightsD[track.typesD[idx / 2] / 20][20]), 40L, barrierHeightsD[track.typesD[idx / 2] / 20][20])) {
                    crushVehicle(idx, (byte) 3);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(rightSensor[0]) + offset, 116 - FixedMath.toInt(rightSensor[1]), 5L, 5L, FixedMath.toInt(track.pointsD[idx] << 10) + offset,
                        116 - (track.pointsD[idx + 1] - 21 + barrierHeightsD[track.typesD[idx / 2] / 20][20]), 40L, barrierHeightsD[track.typesD[idx / 2] / 20][20])) {
                    crushVehicle(idx, (byte) 3);
                    speed /= 2L;
                    airborne = false;
                }
                if (overlaps(FixedMath.toInt(frontLeft[0]) + offset, 116 - FixedMath.toInt(frontLeft[1]), 2L, 2L, FixedMath.toInt(track.pointsD[idx] << 10) + offset,
                        116 - (track.pointsD[idx + 1] - 21 + barrierHeightsD[track.typesD[idx / 2] / 20][20]), 40L, barrierHeightsD[track.typesD[idx / 2] / 20][20])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
                if (overlaps(FixedMath.toInt(frontRight[0]) + offset, 116 - FixedMath.toInt(frontRight[1]), 2L, 2L, FixedMath.toInt(track.pointsD[idx] << 10) + offset,
                        116 - (track.pointsD[idx + 1] - 21 + barrierHeightsD[track.typesD[idx / 2] / 20][20]), 40L, barrierHeightsD[track.typesD[idx / 2] / 20][20])) {
                    hitBarrier = true;
                    hitSegment = idx;
                    airborne = false;
                    if (fullSpins < 3) {
                        frontRight[1] -= margin / 2L;
                        rearRight[1] -= margin / 2L;
                        rightSensor[1] -= margin / 2L;
                        frontLeft[1] -= margin / 2L;
                        rearLeft[1] -= margin / 2L;
                        leftSensor[1] -= margin / 2L;
                        centerSensor[1] -= margin / 2L;
                        tailSensor[1] -= margin / 2L;
                        posY -= margin / 2L;
                        fullSpins++;
                        if (fullSpins == 3) {
                            startWreck();
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private void crushVehicle(int idx, byte type) {
        switch (type) {
            case 0:
                if (track.typesA[idx / 2] < 30) {
                    if (track.typesA[idx / 2] < 20 && !track.flagsA[idx / 2]) {
                        track.flagsA[idx / 2] = true;
                        game.raceItems[Renderer.kindCar]++;
                        game.score += Renderer.scoreValues[Renderer.kindCar];
                    }
                    track.typesA[idx / 2] = 29;
                    return;
                }
                break;
            case 1:
                if (track.typesB[idx / 2] < 30) {
                    if (track.typesB[idx / 2] < 20 && !track.flagsB[idx / 2]) {
                        track.flagsB[idx / 2] = true;
                        game.raceItems[Renderer.kindVan]++;
                        game.score += Renderer.scoreValues[Renderer.kindVan];
                    }
                    track.typesB[idx / 2] = 29;
                    return;
                }
                break;
            case 2:
                if (track.typesC[idx / 2] < 35) {
                    if (track.typesC[idx / 2] < 40 && !track.flagsC[idx / 2]) {
                        track.flagsC[idx / 2] = true;
                        game.raceItems[Renderer.kindPickupTruck]++;
                        game.score += Renderer.scoreValues[Renderer.kindPickupTruck];
                    }
                    track.typesC[idx / 2] = 40;
                    return;
                }
                if (track.typesC[idx / 2] < 40 && !track.flagsC[idx / 2]) {
                    track.flagsC[idx / 2] = true;
                    game.raceItems[Renderer.kindPickupTruck]++;
                    game.score += Renderer.scoreValues[Renderer.kindPickupTruck];
                }
                track.typesC[idx / 2] = 59;
                return;
            case 3:
                if (track.typesD[idx / 2] < 35) {
                    track.typesD[idx / 2] = 30;
                    if (track.typesD[idx / 2] < 40 && !track.flagsD[idx / 2]) {
                        track.flagsD[idx / 2] = true;
                        game.raceItems[Renderer.kindBus]++;
                        game.score += Renderer.scoreValues[Renderer.kindBus];
                        return;
                    }
                    break;
                }
                track.typesD[idx / 2] = 59;
                if (track.typesD[idx / 2] < 40 && !track.flagsD[idx / 2]) {
                    track.flagsD[idx / 2] = true;
                    game.raceItems[Renderer.kindBus]++;
                    game.score += Renderer.scoreValues[Renderer.kindBus];
                }
                break;
            default:
                break;
        }
    }

    // Axis-aligned rectangle overlap test.
    private static boolean overlaps(long x1, long y1, long w1, long h1, long x2, long y2, long w2, long h2) {
        if (x1 + w1 > x2 && y1 + h1 > y2 && x2 + w2 > x1 && y2 + h2 > y1) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        Renderer.drawBackground(graphics);
        int offset = -FixedMath.toInt(posX) + 64;
        int rightX = FixedMath.toInt(rightSensor[0]) + offset;
        int rightY = 116 - FixedMath.toInt(rightSensor[1]);
        int leftX = FixedMath.toInt(leftSensor[0]) + offset;
        int leftY = 116 - FixedMath.toInt(leftSensor[1]);
        int bodyX = FixedMath.toInt(centerSensor[0]) + offset;
        int bodyY = 116 - FixedMath.toInt(centerSensor[1]);
        int tailX = FixedMath.toInt(tailSensor[0]) + offset;
        int tailY = 116 - FixedMath.toInt(tailSensor[1]);
        // Bounce animation of the body after a landing.
        if (effectTimer > 0 && wreckStep == 0) {
            if (effectTimer == 15 || effectTimer == 14 || effectTimer == 13) {
                bodyY += (rightY - bodyY) / 2;
            }
            if (effectTimer == 11) {
                bodyY -= (rightY - bodyY) / 2;
            }
            if (effectTimer == 10) {
                int shift = (rightY - bodyY) / 2;
                bodyY -= rightY - bodyY;
                rightY -= shift;
                leftY -= shift;
            }
            if (effectTimer == 9 || effectTimer == 8 || effectTimer == 7) {
                int shift = rightY - bodyY;
                bodyY -= shift;
                rightY -= shift;
                leftY -= shift;
            }
            if (effectTimer == 6) {
                int shift = (rightY - bodyY) / 2;
                bodyY -= shift;
                rightY -= shift;
                leftY -= shift;
            }
            if (effectTimer == 4 || effectTimer == 3 || effectTimer == 2) {
                bodyY += (rightY - bodyY) / 2;
            }
            effectTimer--;
        }
        if (wreckStep == 0) {
            drawShadow(graphics, rightX, rightY, leftX, leftY, tailX, tailY);
        }
        truckSprite.drawFrame(graphics, frameRotation, bodyX, bodyY, 0);
        if (speed >= -2560L && speed <= 2560L) {
            wheelSprite.drawSequence(graphics, frameIndex, System.currentTimeMillis(), rightX, rightY, false, 0);
            wheelSprite.drawSequence(graphics, frameIndex, System.currentTimeMillis(), leftX, leftY, false, 0);
        } else {
            wheelSprite.drawSequence(graphics, frameIndex, System.currentTimeMillis(), rightX, rightY, true, 0);
            wheelSprite.drawSequence(graphics, frameIndex, System.currentTimeMillis(), leftX, leftY, true, 0);
        }
        if (speed < -5120L) {
            speed = -5120L;
        }
        EffectPool.update();
        if (game.state == 18) {
            EffectPool.draw(graphics);
            return;
        }
        EffectPool.drawSprites(graphics, game.renderer.spriteLayer);
    }

    private static void drawShadow(Graphics graphics, int rightX, int rightY, int leftX, int leftY, int tailX, int tailY) {
        graphics.setColor(0);
        graphics.drawLine(leftX - 1, leftY, tailX - 1, tailY);
        graphics.drawLine(leftX + 1, leftY, tailX + 1, tailY);
        graphics.drawLine(leftX, leftY + 1, tailX, tailY + 1);
        graphics.drawLine(leftX, leftY - 1, tailX, tailY - 1);
        graphics.drawLine(tailX - 1, tailY, rightX - 1, rightY);
        graphics.drawLine(tailX + 1, tailY, rightX + 1, rightY);
        graphics.drawLine(tailX, tailY + 1, rightX, rightY + 1);
        graphics.drawLine(tailX, tailY - 1, rightX, rightY - 1);
    }

    // Picks one of 36 rotation frames from the body angle.
    private void updateFrame() {
        int angle;
        if ((angle = 360 - targetHeading) < 0) {
            angle += 360;
        }
        frameRotation = (byte) (angle / 10);
        if (frameRotation != 0) {
            frameRotation = (byte) (36 - frameRotation);
        }
    }

    private void addHeading(int delta) {
        heading += delta;
        if (heading < 0) {
            heading += 360;
        }
        if (heading > 360) {
            heading -= 360;
        }
        if (targetHeading < 0) {
            targetHeading += 360;
        }
        if (targetHeading > 360) {
            targetHeading -= 360;
        }
    }

    private void setNextHeading(int delta) {
        targetHeading = heading + delta;
        if (targetHeading < 0) {
            targetHeading += 360;
        }
        if (targetHeading > 360) {
            targetHeading -= 360;
        }
    }

    private void addPenalty(byte amount) {
        game.health -= amount;
        if (game.health < 0) {
            game.health = 0;
        } else if (game.health != 0) {
            penaltyTime = System.currentTimeMillis() + 1000L;
        }
        if (game.health == 0) {
            startWreck();
        }
        if (game.vibrateOn) {
            game.vibrate();
        }
    }
}
