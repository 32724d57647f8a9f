/*
 * Background thread that prepares a level while the game's state is 14. It loads each missing
 * image, advancing a capped progress counter, then rebuilds the shared targets vector from the
 * level's objects and their offset points. It then passes the state to onLoaded and sets the state
 * to -1; in any other state only that report and reset happen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

class LevelLoader extends Thread {

    private final Fieldshooter game;

    LevelLoader(Fieldshooter game) {
        this.game = game;
    }

    public void run() {
        switch (Fieldshooter.getState(game)) {
            case 14: {
                for (int i = -1; ++i < Fieldshooter.getImages(game).length;) {
                    if (Fieldshooter.getImages(game)[i] == null) {
                        try {
                            // The index is padded to two digits, so 7 gives /images/07.png and 12
                            // gives /images/12.png; a failed load leaves the slot null.
                            Fieldshooter.getImages(game)[i] = Image.createImage(new StringBuffer("/images/").append((i < 10) ? "0" : "").append(i).append(".png").toString());
                        } catch (java.io.IOException exc) {
                        }
                    }

                    // Progress grows by one per slot but never passes the limit: index 9 with
                    // limit 10 gives 10, and it stays at 10.
                    Fieldshooter.setLoadIndex(game, (Fieldshooter.getLoadIndex(game) + 1 < Fieldshooter.getLoadLimit(game)) ? Fieldshooter.getLoadIndex(game) + 1 : Fieldshooter.getLoadLimit(game));
                }

                // A new vector replaces the old targets, so points from an earlier level are not
                // kept.
                Fieldshooter.setTargets(new Vector());
                for (int i = -1; ++i < Fieldshooter.getLevelData(game).length;) {
                    // Only objects whose column 0 is 0 give targets; column 4 picks the offsets
                    // used, with 1 taking offsets 0 and 1 and 2 taking offsets 2 onward.
                    if (Fieldshooter.getLevelData(game)[i][0] == 0) {

                        if (Fieldshooter.getLevelData(game)[i][4] == 1) {
                            // Проверяем, достаточно ли точки далеко от границ экрана
                            for (int m = -1; ++m < 2;) {

                                // Вычисляем координаты точки со смещением
                                int x = Fieldshooter.getLevelData(game)[i][2] + Fieldshooter.getOffsets(game)[m][0] + 24;
                                // A point is kept only inside x 11..165 and y 1..188. It is stored
                                // as cell x/58 + y/63*3, ORed with the object index shifted by 6
                                // and the offset index shifted by 12. For example, x 70, y 100,
                                // object 2, offset 1 gives 4 + 128 + 4096 = 4228; the fields stay
                                // apart while cell and object index are below 64.
                                int y = Fieldshooter.getLevelData(game)[i][3] + Fieldshooter.getOffsets(game)[m][1] - 36;

                                // если она попадает в дозволенную коробку, то
                                if ((x > 10) && (y > 0) && (x < 166) && (y < 189)) {

                                    // запоминаем клетку, номер объекта и номер смещения
                                    Fieldshooter.getTargets().addElement(new Integer((Fieldshooter.getLevelData(game)[i][2] + Fieldshooter.getOffsets(game)[m][0] + 24) / 58 + (Fieldshooter.getLevelData(game)[i][3] + Fieldshooter.getOffsets(game)[m][1] - 36) / 63 * 3 | (i << 6) | (m << 12)));
                                }
                            }
                        }
                        else if (Fieldshooter.getLevelData(game)[i][4] == 2) {
                            // Проверяем, достаточно ли точки далеко от границ экрана
                            for (int m = 1; ++m < Fieldshooter.getOffsets(game).length;) {

                                // Вычисляем координаты точки со смещением
                                int x = Fieldshooter.getLevelData(game)[i][2] + Fieldshooter.getOffsets(game)[m][0] + 24;
                                // Here m starts at 2, because the loop pre-increments from 1.
                                int y = Fieldshooter.getLevelData(game)[i][3] + Fieldshooter.getOffsets(game)[m][1] - 36;

                                // если она попадает в дозволенную коробку, то
                                if ((x > 10) && (y > 0) && (x < 166) && (y < 189)) {

                                    // запоминаем клетку, номер объекта и номер смещения
                                    Fieldshooter.getTargets().addElement(new Integer((Fieldshooter.getLevelData(game)[i][2] + Fieldshooter.getOffsets(game)[m][0] + 24) / 58 + (Fieldshooter.getLevelData(game)[i][3] + Fieldshooter.getOffsets(game)[m][1] - 36) / 63 * 3 | (i << 6) | (m << 12)));
                                }
                            }
                        }
                    }
                }

                break;
            }
        }

        // onLoaded gets the state read before the reset, so after a load it receives 14.
        game.onLoaded(Fieldshooter.getState(game));
        Fieldshooter.setState(game, -1);
    }
}
