package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * A battle panel whose drawing logic here is drawFrame. That method builds each animation frame
 * from hard-coded cells of the images in sprites, placed at hard-coded offsets. Moving or resizing
 * art inside one of those images therefore means editing the matching numbers here.
 */
class BattleScreen extends BasePanel implements Runnable {

    /**
     * drawFrame reads fixed slots 0, 3, 5, 10, 11, 12, 14, 15, 17, 18 and 20 to 25. The array
     * needs at least 26 entries before pic 14 is drawn, or indexing sprites[25] throws
     * ArrayIndexOutOfBoundsException. A null array makes any call that reaches a drawing branch
     * throw NullPointerException.
     */
    Sprite2[] sprites;

    Thread thread;
    
    /**
     * drawFrame never reads this field. Its parameter of the same name hides the field inside that
     * method, so frame there always means the argument.
     */
    int frame;

    /**
     * Draws frame number frame of picture pic with its reference point at (x, y). Each piece is a
     * fixed cell of one of sprites, placed at a fixed offset from (x, y), and a case issues its
     * calls top to bottom. The four numbers after the image act as source x, source y, width and
     * height. Frames 1 to 3 of pic 12 take adjacent cells on one row: 28 + 32 = 60 and 60 + 36 =
     * 96. The next two numbers are the destination, always written as x or y plus a constant. The
     * sprite argument is passed through unchanged as the first argument of every call, and every
     * call passes 20 last. The seventh argument is 0 except for the end pieces of pic 12, which
     * pass 1, and two cells of pic 7, which pass 4. Only pics 5 to 14 draw anything; the frame
     * range of each pic and what its default does are noted at each case.
     */
    void drawFrame(Sprite sprite, int pic, int x, int y, int frame) {
        // Every inner branch of cases 5 to 9 and 12 to 14 must end in return, default included.
        // Java switch cases fall through, so a branch that finished normally would run on into the
        // next outer case's code. For example, a pic 12 frame would also draw the pic 13 frame of
        // the same number. Case 10 leaves with break drawing and case 11 with a plain break. Both
        // land on the second-layer switch after this one, which no other pic reaches.
        drawing: switch (pic){
            // Pic 12 has explicit frames 0 to 20. Any other frame, negatives included, falls to
            // default and draws the frame 20 pose without its vertical strips.
            case 12: 
                switch(frame){
                    // Frames 0 to 3 use sprites[3]. Frames 1 to 3 take adjacent cells on row 52
                    // while the destination x moves right, from x-14 to x-8 to x-5. Every one of
                    // these four frames keeps its top at y-78.
                    case 0:        
                        drawScaledImage(sprite, sprites[3], 0, 0, 36, 52, 0, x-23, y-78, 20);
                        return;
                    case 1:        
                        drawScaledImage(sprite, sprites[3], 28, 52, 32, 52, 0, x-14, y-78, 20);
                        return;
                    case 2:        
                        drawScaledImage(sprite, sprites[3], 60, 52, 36, 52, 0, x-8, y-78, 20);
                        return;
                    case 3:        
                        drawScaledImage(sprite, sprites[3], 96, 52, 36, 52, 0, x-5, y-78, 20);
                        return;     
                    case 4:        
                        // Frames 4 to 16 draw the 46x52 body from sprites[23] with its top at y -
                        // (76 + 2 * frame), rising 2 pixels per frame. Frame 4 puts it at y-84,
                        // frame 10 at y-96 and frame 16 at y-108. Even frames take source x 0 and
                        // odd frames source x 46, so the body alternates between two cells.
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-84, 20);
                        return;
                    case 5:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-86, 20);
                        // The two side pieces follow a six-frame cycle of square cells 6, 12, 16,
                        // 16, 12 and 6 pixels wide. Frames 11 to 16 use exactly the cells of
                        // frames 5 to 10. Their y offsets keep climbing with the body meanwhile:
                        // frame 5 draws them at y-46 and y-42, frame 11 at y-58 and y-54.
                        drawScaledImage(sprite, sprites[23], 108, 100, 6, 6, 0, x-22, y-46, 20);
                        drawScaledImage(sprite, sprites[23], 142, 100, 6, 6, 0, x+36, y-42, 20);
                        return;
                    case 6:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-88, 20);
                        drawScaledImage(sprite, sprites[23], 108, 76, 12, 12, 0, x-26, y-52, 20);
                        drawScaledImage(sprite, sprites[23], 136, 76, 12, 12, 0, x+31, y-49, 20);
                        return;
                    case 7:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-90, 20);
                        drawScaledImage(sprite, sprites[23], 92, 92, 16, 16, 0, x-29, y-56, 20);
                        drawScaledImage(sprite, sprites[23], 120, 92, 16, 16, 0, x+28, y-54, 20);
                        return;
                    case 8:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-92, 20);
                        drawScaledImage(sprite, sprites[23], 92, 76, 16, 16, 0, x-29, y-58, 20);
                        drawScaledImage(sprite, sprites[23], 120, 76, 16, 16, 0, x+28, y-56, 20);
                        return;
                    case 9:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-94, 20);
                        drawScaledImage(sprite, sprites[23], 108, 88, 12, 12, 0, x-25, y-56, 20);
                        drawScaledImage(sprite, sprites[23], 136, 88, 12, 12, 0, x+32, y-54, 20);
                        return;
                    case 10:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-96, 20);
                        drawScaledImage(sprite, sprites[23], 114, 100, 6, 6, 0, x-22, y-54, 20);
                        drawScaledImage(sprite, sprites[23], 142, 100, 6, 6, 0, x+36, y-50, 20);
                        return;
                    case 11:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-98, 20);
                        drawScaledImage(sprite, sprites[23], 108, 100, 6, 6, 0, x-22, y-58, 20);
                        drawScaledImage(sprite, sprites[23], 142, 100, 6, 6, 0, x+36, y-54, 20);
                        return;
                    case 12:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-100, 20);
                        drawScaledImage(sprite, sprites[23], 108, 76, 12, 12, 0, x-26, y-64, 20);
                        drawScaledImage(sprite, sprites[23], 136, 76, 12, 12, 0, x+31, y-61, 20);
                        return;
                    case 13:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-102, 20);
                        drawScaledImage(sprite, sprites[23], 92, 92, 16, 16, 0, x-29, y-68, 20);
                        drawScaledImage(sprite, sprites[23], 120, 92, 16, 16, 0, x+28, y-66, 20);
                        return;
                    case 14:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-104, 20);
                        drawScaledImage(sprite, sprites[23], 92, 76, 16, 16, 0, x-29, y-70, 20);
                        drawScaledImage(sprite, sprites[23], 120, 76, 16, 16, 0, x+28, y-68, 20);
                        // Frames 14, 15, 19 and 20 add one column of two 110-pixel segments at
                        // y-288 and y-123. The 165-pixel pitch leaves a 55-pixel gap below each
                        // segment. Frames 14 and 20 use the 6-wide cell at source x 158, drawn at
                        // x+8. Frames 15 and 19 use the 18-wide cell at source x 138, drawn at
                        // x+0.
                        drawScaledImage(sprite, sprites[22], 158, 0, 6, 110, 0, x+8, y-288, 20);
                        drawScaledImage(sprite, sprites[22], 158, 0, 6, 110, 0, x+8, y-123, 20);
                        return;
                    case 15:        
                        drawScaledImage(sprite, sprites[23], 46, 68, 46, 52, 0, x-22, y-106, 20);
                        drawScaledImage(sprite, sprites[23], 108, 88, 12, 12, 0, x-25, y-68, 20);
                        drawScaledImage(sprite, sprites[23], 136, 88, 12, 12, 0, x+32, y-66, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-288, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-123, 20);
                        return;
                    case 16:        
                        drawScaledImage(sprite, sprites[23], 0, 68, 46, 52, 0, x-22, y-108, 20);
                        drawScaledImage(sprite, sprites[23], 114, 100, 6, 6, 0, x-22, y-66, 20);
                        drawScaledImage(sprite, sprites[23], 142, 100, 6, 6, 0, x+36, y-62, 20);
                        // Frames 16 to 18 raise the columns to y-320 and y-155, keeping the
                        // 165-pixel pitch and the 55-pixel gap, and end them at y+10. The centre
                        // column ends in a 22-pixel-tall cut of the same cell. The side columns
                        // end in the (118, 90) cell, or the (118, 72) cell for the outer pair.
                        // Columns sit 27 pixels apart, and frame 17 adds the outer pair at x-54
                        // and x+54.
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-320, 20);  
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-320, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-155, 20); 
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-155, 20);           
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-155, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 22, 0, x+0, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-320, 20);
                        // Each pair of end pieces takes the same cell at offsets mirrored about x.
                        // The two calls differ only in the seventh argument: 1 for the left piece
                        // and 0 for the right one.
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 1, x-27, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 0, x+27, y+10, 20);
                        return;
                    case 17:        
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+54, y-320, 20);  
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-54, y-320, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+54, y-155, 20); 
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-54, y-155, 20);           
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-320, 20);  
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-155, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-320, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-155, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-155, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 22, 0, x+0, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-320, 20);
                        drawScaledImage(sprite, sprites[22], 118, 72, 18, 18, 0, x+54, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 118, 72, 18, 18, 1, x-54, y+10, 20); 
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 1, x-27, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 0, x+27, y+10, 20);
                        return;
                    case 18:        
                        // From frame 18 the body is the three large pieces also used by frames 19,
                        // 20 and default. Frame 18 takes a 16x56 cell of sprites[22] at x+58,
                        // where those take the 82x56 cell of sprites[23] at x-58.
                        drawScaledImage(sprite, sprites[22], 0, 144, 48, 10, 0, x+2, y-136, 20);
                        drawScaledImage(sprite, sprites[22], 72, 0, 16, 56, 0, x+58, y-50, 20);
                        drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x-50, y-134, 20); 
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-320, 20);  
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-320, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+27, y-155, 20); 
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x-27, y-155, 20);           
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-155, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 22, 0, x+0, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-320, 20);                        
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 0, x+27, y+10, 20);
                        drawScaledImage(sprite, sprites[22], 118, 90, 18, 22, 1, x-27, y+10, 20);
                        return;
                    case 19:        
                        drawScaledImage(sprite, sprites[22], 0, 138, 48, 10, 0, x+2, y-136, 20);
                        drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0, x-58, y-50, 20);
                        drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x-50, y-134, 20);                   
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-288, 20);
                        drawScaledImage(sprite, sprites[22], 138, 0, 18, 110, 0, x+0, y-123, 20);
                        return;
                    case 20:        
                        drawScaledImage(sprite, sprites[22], 0, 144, 48, 10, 0, x+2, y-136, 20);
                        drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0, x-58, y-50, 20);
                        drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x-50, y-134, 20);                   
                        drawScaledImage(sprite, sprites[22], 158, 0, 6, 110, 0, x+8, y-288, 20);
                        drawScaledImage(sprite, sprites[22], 158, 0, 6, 110, 0, x+8, y-123, 20);
                        return;
                    default:
                        // Fallback for frames outside 0 to 20. It draws the frame 20 pieces
                        // without the strip column, so a frame past 20 holds this pose instead of
                        // drawing nothing.
                        drawScaledImage(sprite, sprites[22], 0, 144, 48, 10, 0, x+2, y-136, 20);
                        drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0, x-58, y-50, 20);
                        drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x-50, y-134, 20);
                        return;
                }
            // Pic 13 covers frames 1 to 45. Frame 0, negatives and frames above 45 draw nothing.
            // Every drawing frame issues six calls on sprites[24] in a fixed order: three small
            // pieces, two larger ones, then a last one.
            case 13: 
                switch(frame){
                    // Frames 1 to 4 move all six pieces down together by 75, 92 and then 79
                    // pixels, so their offsets to one another never change. The first piece is 246
                    // pixels lower in frame 4 (y+9) than in frame 1 (y-237), and so is every other
                    // piece.
                    case 1:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y-237, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-248, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y-246, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-296, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-294, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-253, 20);
                        return;
                    case 2:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y-162, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-173, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y-171, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-221, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-219, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-178, 20);
                        return;
                    case 3:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y-70, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-81, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y-79, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-129, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-127, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-86, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 5:
                        // Frames 4 to 29 keep the three small pieces at y+9, y-2 and y+0. Frame 5
                        // lowers the other three by 4 pixels (y-46 instead of y-50), and frame 6
                        // puts them back.
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-46, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-44, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-3, 20);
                        return;
                    case 6:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 7:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    // From frame 8 the piece at (x-87, y-48) cycles through four cells with period
                    // 4: (56, 0), (102, 0), then (56, 88), which is 46 pixels tall, then (56, 44).
                    // Frame 9 therefore matches frames 13, 17 and 21.
                    case 9:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 102, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 10:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 88, 46, 46, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 11:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 12:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 13:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 102, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 14:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 88, 46, 46, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 15:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 16:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 17:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 102, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 18:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 88, 46, 46, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 19:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 20:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 21:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 102, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return; 
                    case 22:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 88, 46, 46, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 23:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 24:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 25:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-50, 20);
                        drawScaledImage(sprite, sprites[24], 56, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 26:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        // Frames 26 to 29 replace the 30x34 piece at (x-102, y-50) with other
                        // cells. Each cell carries its own offset, such as x-110, y-52 for the
                        // 36x28 cell in frame 26.
                        drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0, x-110, y-52, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 27:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 102, 108, 34, 34, 0, x-102, y-63, 20);
                        drawScaledImage(sprite, sprites[24], 56, 88, 46, 46, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 28:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-65, 20);
                        drawScaledImage(sprite, sprites[24], 102, 0, 46, 44, 0, x-87, y-48, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 29:
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-60, y+9, 20);
                        drawScaledImage(sprite, sprites[24], 148, 0, 18, 14, 0, x-84, y-2, 20);
                        drawScaledImage(sprite, sprites[24], 148, 14, 16, 14, 0, x-41, y+0, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-65, 20);
                        drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x-102, y-70, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-7, 20);
                        return;
                    case 30:
                        // Frames 30 to 45 switch to a second pose and repeat a four-frame cycle
                        // exactly. Frame 30 equals frames 34, 38 and 42, frame 31 equals 35, 39
                        // and 43, and so on up to 45. The three small pieces use cell (148, 28),
                        // and the first of them sits at y-15, y-11, y-8 and y-5 over each cycle.
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-15, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-26, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-24, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-73, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x-34, y-30, 20);
                        return;
                    case 31:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-11, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-22, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-20, 20);
                        drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0, x-110, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 0, 116, 56, 48, 0, x-103, y-69, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-26, 20);
                        return;
                    case 32:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-8, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-19, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-17, 20);
                        drawScaledImage(sprite, sprites[24], 102, 108, 34, 34, 0, x-102, y-79, 20);
                        drawScaledImage(sprite, sprites[24], 0, 58, 56, 58, 0, x-102, y-85, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x-34, y-24, 20);
                        return;
                    case 33:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-5, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-16, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-14, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-78, 20);
                        drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x-102, y-83, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x-34, y-20, 20);
                        return;
                    case 34:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-15, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-26, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-24, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-73, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x-34, y-30, 20);
                        return;
                    case 35:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-11, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-22, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-20, 20);
                        drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0, x-110, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 0, 116, 56, 48, 0, x-103, y-69, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-26, 20);
                        return;
                    case 36:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-8, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-19, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-17, 20);
                        drawScaledImage(sprite, sprites[24], 102, 108, 34, 34, 0, x-102, y-79, 20);
                        drawScaledImage(sprite, sprites[24], 0, 58, 56, 58, 0, x-102, y-85, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x-34, y-24, 20);
                        return;
                    case 37:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-5, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-16, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-14, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-78, 20);
                        drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x-102, y-83, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x-34, y-20, 20);
                        return;
                    case 38:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-15, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-26, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-24, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-73, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x-34, y-30, 20);
                        return;
                    case 39:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-11, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-22, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-20, 20);
                        drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0, x-110, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 0, 116, 56, 48, 0, x-103, y-69, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-26, 20);
                        return;
                    case 40:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-8, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-19, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-17, 20);
                        drawScaledImage(sprite, sprites[24], 102, 108, 34, 34, 0, x-102, y-79, 20);
                        drawScaledImage(sprite, sprites[24], 0, 58, 56, 58, 0, x-102, y-85, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x-34, y-24, 20);
                        return;
                    case 41:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-5, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-16, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-14, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-78, 20);
                        drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x-102, y-83, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x-34, y-20, 20);
                        return;
                    case 42:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-15, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-26, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-24, 20);
                        drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x-102, y-73, 20);
                        drawScaledImage(sprite, sprites[24], 56, 44, 46, 44, 0, x-87, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x-34, y-30, 20);
                        return;
                    case 43:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-11, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-22, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-20, 20);
                        drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0, x-110, y-71, 20);
                        drawScaledImage(sprite, sprites[24], 0, 116, 56, 48, 0, x-103, y-69, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x-35, y-26, 20);
                        return;
                    case 44:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-8, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-19, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-17, 20);
                        drawScaledImage(sprite, sprites[24], 102, 108, 34, 34, 0, x-102, y-79, 20);
                        drawScaledImage(sprite, sprites[24], 0, 58, 56, 58, 0, x-102, y-85, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x-34, y-24, 20);
                        return;
                    case 45:
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-51, y-5, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-75, y-16, 20);
                        drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x-35, y-14, 20);
                        drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x-100, y-78, 20);
                        drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x-102, y-83, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x-34, y-20, 20);
                        return;
                    default:
                        return;
                }
            // Pic 14 follows pic 13 frame for frame, with most pieces 106 pixels right and 58
            // pixels up and most cells taken from sprites[25] instead of sprites[24]. Frame 1's
            // first piece is at (x-60, y-237) in pic 13 and at (x+46, y-295) here. Frames 1 to 45
            // draw; every other frame draws nothing.
            case 14: 
                switch(frame){
                    case 1:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-295, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-306, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-304, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-354, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-352, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-311, 20);
                        return;
                    case 2:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-220, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-231, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-229, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-279, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-277, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-236, 20);
                        return;
                    case 3:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-128, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-139, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-137, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-187, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-185, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-144, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 5:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-104, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-102, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-61, 20);
                        return;
                    case 6:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 7:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 9:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 102, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 10:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 88, 46, 46, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 11:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 12:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 13:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 102, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 14:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 88, 46, 46, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 15:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 16:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 17:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 102, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 18:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 88, 46, 46, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 19:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 20:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 21:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 102, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 22:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 88, 46, 46, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 23:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 24:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 25:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-108, 20);
                        drawScaledImage(sprite, sprites[25], 56, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 26:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x+4, y-112, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return; 
                    case 27:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 102, 108, 34, 34, 0, x+4, y-121, 20);
                        drawScaledImage(sprite, sprites[25], 56, 88, 46, 46, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 28:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-123, 20);
                        drawScaledImage(sprite, sprites[25], 102, 0, 46, 44, 0, x+19, y-106, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 29:
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+46, y-49, 20);
                        drawScaledImage(sprite, sprites[25], 148, 0, 18, 14, 0, x+22, y-60, 20);
                        drawScaledImage(sprite, sprites[25], 148, 14, 16, 14, 0, x+65, y-58, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-123, 20);
                        drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x+4, y-128, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-65, 20);
                        return;
                    case 30:
                        // Frames 30 to 45 use the same four-frame cycle of cells as pic 13's
                        // second pose.
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-73, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-84, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-82, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-131, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-129, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x+72, y-88, 20);
                        return;
                    case 31:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-69, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-80, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-78, 20);
                        drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x+4, y-129, 20);
                        drawScaledImage(sprite, sprites[25], 0, 116, 56, 48, 0, x+3, y-127, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+72, y-84, 20);
                        return;
                    case 32:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-66, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-77, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-75, 20);
                        drawScaledImage(sprite, sprites[25], 102, 108, 34, 34, 0, x+4, y-137, 20);
                        drawScaledImage(sprite, sprites[25], 0, 58, 56, 58, 0, x+4, y-143, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x+72, y-82, 20);
                        return;
                    case 33:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-63, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-74, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-72, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-136, 20);
                        drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x+4, y-141, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x+72, y-78, 20);
                        return;
                    case 34:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-73, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-84, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-82, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-131, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-129, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x+72, y-88, 20);
                        return;
                    case 35:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-69, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-80, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-78, 20);
                        drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x+4, y-129, 20);
                        drawScaledImage(sprite, sprites[25], 0, 116, 56, 48, 0, x+3, y-127, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-84, 20);
                        return;
                    case 36:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-66, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-77, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-75, 20);
                        drawScaledImage(sprite, sprites[25], 102, 108, 34, 34, 0, x+4, y-137, 20);
                        drawScaledImage(sprite, sprites[25], 0, 58, 56, 58, 0, x+4, y-143, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x+72, y-82, 20);
                        return;
                    case 37:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-63, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-74, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-72, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-136, 20);
                        drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x+4, y-141, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x+72, y-78, 20);
                        return;
                    case 38:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-73, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-84, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-82, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-131, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-129, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x+72, y-88, 20);
                        return;
                    case 39:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-69, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-80, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-78, 20);
                        drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x+4, y-129, 20);
                        drawScaledImage(sprite, sprites[25], 0, 116, 56, 48, 0, x+3, y-127, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-84, 20);
                        return;
                    case 40:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-66, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-77, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-75, 20);
                        drawScaledImage(sprite, sprites[25], 102, 108, 34, 34, 0, x+4, y-137, 20);
                        drawScaledImage(sprite, sprites[25], 0, 58, 56, 58, 0, x+4, y-143, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x+72, y-82, 20);
                        return;
                    case 41:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-63, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-74, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-72, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-136, 20);
                        drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x+4, y-141, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x+72, y-78, 20);
                        return;
                    case 42:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-73, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-84, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-82, 20);
                        drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x+4, y-131, 20);
                        drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x+19, y-129, 20);
                        drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x+72, y-88, 20);
                        return;
                    case 43:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-69, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-80, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-78, 20);
                        drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x+4, y-129, 20);
                        drawScaledImage(sprite, sprites[25], 0, 116, 56, 48, 0, x+3, y-127, 20);
                        drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0, x+71, y-84, 20);
                        return;
                    case 44:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-66, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-77, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-75, 20);
                        drawScaledImage(sprite, sprites[25], 102, 108, 34, 34, 0, x+4, y-137, 20);
                        drawScaledImage(sprite, sprites[25], 0, 58, 56, 58, 0, x+4, y-143, 20);
                        drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0, x+72, y-82, 20);
                        return;
                    case 45:
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+55, y-63, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+31, y-74, 20);
                        drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x+71, y-72, 20);
                        drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x+6, y-136, 20);
                        drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x+4, y-141, 20);
                        drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x+72, y-78, 20);
                        return;
                    default:
                        return;
                }
            // Pic 5 draws two base pieces from sprites[5] and sprites[0] in every frame. Frames 1
            // to 11 add the 26x34 cell of sprites[12] at x-18, y-56. Frame 0 and any frame outside
            // 0 to 11 draw only the two base pieces.
            case 5:
                switch(frame){
                    case 0:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        return; 
                    case 1:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return;
                    case 2:
                        // Frame 2 issues the same three calls as frame 1 in a different order,
                        // with sprites[5] last. Default likewise draws sprites[0] before
                        // sprites[5], unlike frame 0.
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        return;   
                    case 3:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    case 5:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return;    
                    case 6:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    case 7:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    case 8:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return;    
                    case 9:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    case 10:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    case 11:
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[12], 32, 116, 26, 34, 0, x-18, y-56, 20);
                        return; 
                    default:
                        drawScaledImage(sprite, sprites[0], 0, 0, 32, 56, 0, x-24, y-83, 20);
                        drawScaledImage(sprite, sprites[5], 132, 0, 24, 36, 0, x-47, y-89, 20);
                        return;
                }
            // Pic 6 plays out and back. Frames 1 to 3 use growing cells of sprites[11], frames 4
            // to 8 hold the 72x60 cell of sprites[12], and frames 9 to 11 repeat frames 3, 2 and
            // 1. Frame 0, negatives and frames above 11 draw nothing. The labels 2 then 1 are out
            // of order, which Java allows since lookup is by value.
            case 6: 
                switch(frame){
                    case 2:
                        drawScaledImage(sprite, sprites[11], 122, 48, 42, 38, 0, x-59, y-41, 20);
                        return; 
                    case 1:
                        drawScaledImage(sprite, sprites[11], 44, 80, 18, 22, 0, x-19, y-42, 20);
                        return;
                    case 3:
                        drawScaledImage(sprite, sprites[11], 70, 48, 52, 54, 0, x-73, y-67, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x-103, y-69, 20);
                        return; 
                    case 5:
                        drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x-103, y-69, 20);
                        return;
                    case 6:
                        drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x-103, y-69, 20);
                        return; 
                    case 7:
                        drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x-103, y-69, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x-103, y-69, 20);
                        return;
                    case 9:
                        drawScaledImage(sprite, sprites[11], 70, 48, 52, 54, 0, x-73, y-67, 20);
                        return;
                    case 10:
                        drawScaledImage(sprite, sprites[11], 122, 48, 42, 38, 0, x-59, y-41, 20);
                        return;
                    case 11:
                        drawScaledImage(sprite, sprites[11], 44, 80, 18, 22, 0, x-19, y-42, 20);
                        return; 
                    default:
                        return;
                }
            // Pic 7 follows the same 1 to 11 out-and-back pattern as pic 6, placed to the right of
            // x. Its cells grow from sprites[11] to the 48x62 cell of sprites[10] and back. Frames
            // outside 1 to 11 draw nothing.
            case 7: 
                switch(frame){
                    case 1:
                        drawScaledImage(sprite, sprites[11], 44, 62, 20, 18, 0, x+4, y-48, 20);
                        return;
                    case 2:
                        drawScaledImage(sprite, sprites[11], 122, 18, 38, 30, 0, x+3, y-59, 20);
                        return;
                    case 3:
                        // Frames 3 and 9 pass 4 as the seventh argument, the only calls in this
                        // method that do.
                        drawScaledImage(sprite, sprites[11], 0, 58, 44, 54, 4, x+5, y-84, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x+5, y-111, 20);
                        return; 
                    case 5:
                        drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x+5, y-111, 20);
                        return;
                    case 6:
                        drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x+5, y-111, 20);
                        return; 
                    case 7:
                        drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x+5, y-111, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x+5, y-111, 20);
                        return;
                    case 9:
                        drawScaledImage(sprite, sprites[11], 0, 58, 44, 54, 4, x+5, y-84, 20);
                        return;
                    case 10:
                        drawScaledImage(sprite, sprites[11], 122, 18, 38, 30, 0, x+3, y-59, 20);
                        return;
                    case 11:
                        drawScaledImage(sprite, sprites[11], 44, 62, 20, 18, 0, x+4, y-48, 20);
                        return; 
                    default:
                        return;
                }            
            // Pic 8 lists its labels out of order but covers frames 0 to 8. Frames 1 to 8 draw one
            // or two pieces, whose offsets run from (x+79, y-126) in frame 1 to (x-96, y-24) in
            // frame 8. Any other frame, negatives included, draws the default piece at (x-95,
            // y-21).
            case 8: 
                switch(frame){
                    case 5:
                        drawScaledImage(sprite, sprites[14], 34, 144, 18, 18, 0, x+87, y-172, 20);
                        drawScaledImage(sprite, sprites[14], 82, 82, 26, 26, 0, x+0, y-128, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[14], 0, 40, 42, 36, 0, x-96, y-24, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[15], 92, 0, 36, 44, 0, x+65, y-170, 20);
                        drawScaledImage(sprite, sprites[14], 82, 0, 28, 38, 0, x+39, y-159, 20);
                        return;
                    case 7:
                        drawScaledImage(sprite, sprites[14], 110, 0, 30, 44, 0, x-63, y-59, 20);	
                        return;
                    case 3:
                        drawScaledImage(sprite, sprites[15], 0, 0, 46, 52, 0, x+52, y-174, 20);	
                        return;
                    case 1:
                        drawScaledImage(sprite, sprites[14], 0, 140, 16, 16, 0, x+79, y-126, 20);
                        return; 
                    case 2:
                        drawScaledImage(sprite, sprites[14], 146, 66, 24, 26, 0, x+72, y-140, 20);
                        return;    
                    case 6:
                        drawScaledImage(sprite, sprites[14], 0, 110, 34, 30, 0, x-48, y-96, 20);
                        return;
                    // Frame 0 is the only value that draws nothing; without this label it would
                    // take the default piece.
                    case 0:
                        return;
                    default:
                        drawScaledImage(sprite, sprites[14], 0, 76, 42, 34, 0, x-95, y-21, 20);
                        return;
                }
            // Pic 9 has the same frame layout as pic 8: frame 0 empty, frames 1 to 8 drawn, and
            // the default piece for everything else. Most of its offsets sit 106 pixels right and
            // 58 up from pic 8's, so frame 1 is at (x+185, y-184) against (x+79, y-126).
            case 9: 
                switch(frame){
                    case 5:
                        drawScaledImage(sprite, sprites[14], 52, 144, 18, 18, 0, x+193, y-230, 20);
                        drawScaledImage(sprite, sprites[14], 78, 108, 30, 36, 0, x+100, y-186, 20);
                        return;
                    case 8:
                        drawScaledImage(sprite, sprites[14], 42, 40, 42, 36, 0, x+32, y-82, 20);
                        return;
                    case 4:
                        drawScaledImage(sprite, sprites[15], 128, 0, 38, 44, 0, x+171, y-228, 20);
                        drawScaledImage(sprite, sprites[14], 84, 38, 24, 44, 0, x+150, y-227, 20);
                        return;
                    case 7:
                        drawScaledImage(sprite, sprites[14], 108, 80, 38, 54, 0, x+43, y-133, 20);	
                        return;
                    case 3:
                        drawScaledImage(sprite, sprites[15], 46, 0, 46, 52, 0, x+158, y-232, 20);	
                        return;
                    case 1:
                        drawScaledImage(sprite, sprites[14], 16, 140, 16, 16, 0, x+185, y-184, 20);
                        return; 
                    case 2:
                        drawScaledImage(sprite, sprites[14], 146, 92, 24, 26, 0, x+178, y-198, 20);
                        return;    
                    case 6:
                        drawScaledImage(sprite, sprites[14], 34, 110, 44, 34, 0, x+58, y-158, 20);
                        return;
                    case 0:
                        return;
                    default:
                        drawScaledImage(sprite, sprites[14], 42, 76, 38, 32, 0, x+34, y-77, 20);
                        return;
                }
            // Pic 10 draws a first layer for frames 1 to 28 and then always continues to the
            // second-layer switch. Frame 0 and frames outside 1 to 28 draw no first layer. Frames
            // 1 to 4 grow the base piece through sprites[17] cells on rows 144, 132, 104 and 72.
            // Frames 5 to 7 then stack taller cells of sprites[18] on it.
            case 10: 
                switch(frame){
                    case 1:
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x-75, y+0, 20);
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                        // break drawing exits the labelled outer switch, not just this inner one,
                        // so control goes straight to the second-layer switch. A plain break would
                        // end only the inner switch and fall into case 11, whose own break then
                        // exits the outer switch. Both paths reach the same place today, but the
                        // label keeps pic 10 from depending on what sits between it and the second
                        // layer.
                        break drawing;
                    case 2:
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x-90, y-8, 20);
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                        break drawing;
                    case 3:
                        drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x-89, y-9, 20);
                        break drawing;
                    case 4:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        break drawing;
                    case 5:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 0, 36, 30, 0, x-81, y-17, 20);
                        break drawing;
                    case 6:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 30, 36, 46, 0, x-81, y-40, 20);
                        break drawing;
                    case 7:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 76, 36, 60, 0, x-81, y-60, 20);
                        break drawing;
                    case 8:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        // From frame 8 to frame 21 the tall piece is the 38x70 cell of
                        // sprites[17]. Its y offset is -78, then -80, then -75 from frame 10
                        // through frame 19, then -80 and -78 again. This gives a small bounce at
                        // both ends.
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-78, 20);
                        break drawing;
                    case 9:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-80, 20);
                        break drawing;
                    case 10:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 11:
                        drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x-89, y-9, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 12:
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x-90, y-8, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 13:
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x-75, y+0, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 14:
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 15:
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 16:
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x-75, y+0, 20);
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                        break drawing;
                    case 17:
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x-90, y-8, 20);
                        break drawing;
                    case 18:
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x-90, y-8, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    // From frame 19 the first layer replays earlier frames backwards: frame f uses
                    // the cells and offsets of frame 29 - f. Frame 24 matches frame 5, and frame
                    // 28 matches frame 1's left-hand piece.
                    case 19:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-75, 20);
                        break drawing;
                    case 20:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-80, 20);
                        break drawing;
                    case 21:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x-82, y-78, 20);
                        break drawing;
                    case 22:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 76, 36, 60, 0, x-81, y-60, 20);
                        break drawing;
                    case 23:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 30, 36, 46, 0, x-81, y-40, 20);
                        break drawing;
                    case 24:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        drawScaledImage(sprite, sprites[18], 0, 0, 36, 30, 0, x-81, y-17, 20);
                        break drawing;
                    case 25:
                        drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x-91, y-10, 20);
                        break drawing;
                    case 26:
                        drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x-89, y-9, 20);
                        break drawing;
                    case 27:
                        drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x-90, y-8, 20);
                        break drawing;
                    case 28:
                        drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x-75, y+0, 20);
                        break drawing;
                    default:
                        break drawing;
                }
            // Pic 11 has no first layer. This break exits the outer switch, and only the
            // second-layer switch runs. So pic 11 shows exactly the pieces that pic 10 draws on
            // top of its own first layer, frame for frame.
            case 11:
                break;
            // Any pic not handled above, negatives included, draws nothing and skips the second
            // layer. It returns before sprites is touched, so even a null array goes unnoticed
            // here.
            default:
                return;
        }
        // pictures 10 and 11 draw their second layer here
        switch(frame){
            // Reached only for pic 10 and 11, and covers frames 1 to 28. Frame 0, negatives and
            // frames above 28 add nothing here. The sprites[17] pieces repeat pic 10's left-hand
            // first-layer pieces, shifted 106 pixels right and 37 pixels up. In frame 4, for
            // example, the cell (116, 72, 50, 32) sits at x-91, y-10 in the first layer and at
            // x+15, y-47 here.
            case 1:
                drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                break;
            case 2:
                drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                break;
            case 3:
                drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x+17, y-46, 20);
                break;
            case 4:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                break;
            // Frames 5 to 10 add a second piece above the base piece that grows taller each frame.
            // Its heights are 32, 58 and 92 from sprites[20], then 112 from sprites[21]. Its top
            // edge climbs from y-62 in frame 5 to y-203 in frames 9 and 10.
            case 5:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 122, 92, 16, 32, 0, x+43, y-62, 20);
                break;
            case 6:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 104, 92, 18, 58, 0, x+40, y-101, 20);
                break;
            case 7:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 104, 0, 32, 92, 0, x+30, y-159, 20);
                break;
            case 8:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-197, 20);
                break;
            case 9:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-203, 20);
                break;
            case 10:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-203, 20);
                break;
            // Frames 11 to 18 replace the tall piece with the 62x94 cell of sprites[18] at x-27,
            // y-168. Over frames 11 to 13 the base piece steps back through the cells of frames 3,
            // 2 and 1. Frames 14 and 15 draw no base piece at all.
            case 11:
                drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x+17, y-46, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 12:
                drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 13:
                drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 14:
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 15:
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 16:
                drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 17:
                drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            case 18:
                drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x-27, y-168, 20);
                break;
            // Frames 19 to 24 replay frames 10 down to 5: frame f matches frame 29 - f. Frame 21
            // uses y-197 like frame 8, and frame 24 uses the 16x32 cell like frame 5. Changing one
            // half alone breaks that reverse playback.
            case 19:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-203, 20);
                break;
            case 20:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-203, 20);
                break;
            case 21:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[21], 0, 0, 30, 112, 0, x+31, y-197, 20);
                break;
            case 22:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 104, 0, 32, 92, 0, x+30, y-159, 20);
                break;
            case 23:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 104, 92, 18, 58, 0, x+40, y-101, 20);
                break;
            case 24:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                drawScaledImage(sprite, sprites[20], 122, 92, 16, 32, 0, x+43, y-62, 20);
                break;
            case 25:
                drawScaledImage(sprite, sprites[17], 116, 72, 50, 32, 0, x+15, y-47, 20);
                break;
            case 26:
                drawScaledImage(sprite, sprites[17], 116, 104, 48, 28, 0, x+17, y-46, 20);
                break;
            case 27:
                drawScaledImage(sprite, sprites[17], 116, 132, 50, 28, 0, x+16, y-45, 20);
                break;
            case 28:
                drawScaledImage(sprite, sprites[17], 40, 144, 24, 14, 0, x+31, y-37, 20);
                break;
            default:
                break;
        }
    }

}
