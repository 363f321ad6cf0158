/*
 * Holds parsed SVG path commands and replays them into an android.graphics.Path. toPath walks the
 * nodes in order and passes each command with the previous command letter to addCommand. A
 * six-float array is shared across those calls and carries the current point, the last control
 * point and the subpath start. Each command's numbers are consumed in fixed-size groups, so a
 * command can repeat implicitly, and lower-case letters offset each group from the point the group
 * before reached. Arcs go to arcTo, which finds the ellipse's centre and approximates the arc with
 * cubic segments.
 */
package app.path;

import android.graphics.Path;

/** One command of SVG path data (its letter and numbers), and the drawing of such commands into a Path. */
public final class PathNode {
    public char type;
    public float[] params;

    public PathNode(char type, float[] params) {
        this.type = type;
        this.params = params;
    }

    /**
     * The params array is cloned, so later edits to the copy's numbers do not reach the node it
     * was copied from.
     */
    public PathNode(PathNode node) {
        this.type = node.type;
        this.params = node.params.clone();
    }

    /** Adds the commands to path; lower-case commands are relative to the current point. */
    public static void toPath(PathNode[] nodes, Path path) {
        // current point, last control point, start of the subpath
        float[] at = new float[6];
        // Starting from 'm' means a leading s or t has no earlier curve to reflect and uses the
        // current point as its first control point.
        char previous = 'm';
        for (PathNode node : nodes) {
            addCommand(path, at, previous, node.type, node.params);
            previous = node.type;
        }
    }

    private static void addCommand(Path path, float[] at, char previous, char cmd, float[] v) {
        float x = at[0], y = at[1], ctrlX = at[2], ctrlY = at[3], startX = at[4], startY = at[5];
        char c = Character.toLowerCase(cmd);
        if (c == 'z') {
            path.close();
            path.moveTo(startX, startY);
            at[0] = at[2] = at[4] = startX;
            at[1] = at[3] = at[5] = startY;
            return;
        }
        // Numbers per group: h and v take 1, c takes 6, s and q take 4, a takes 7, and m, l and t
        // take 2. Trailing numbers short of a full group are ignored, so l with 5 numbers draws
        // two lines.
        int step = c == 'h' || c == 'v' ? 1 : c == 'c' ? 6 : c == 's' || c == 'q' ? 4 : c == 'a' ? 7 : 2;
        for (int k = 0; k + step <= v.length; k += step) {
            // Upper-case commands offset from zero, and lower-case ones from the current point as
            // updated after each group: "l 10 0 10 0" from (0,0) ends lines at (10,0) and then
            // (20,0).
            float ox = cmd == c ? x : 0, oy = cmd == c ? y : 0;
            char prev = Character.toLowerCase(previous);
            switch (c) {
                case 'm':
                    x = ox + v[k];
                    y = oy + v[k + 1];
                    // Only the first pair of an m starts a subpath and sets the point z returns
                    // to; later pairs in the same m draw lines.
                    if (k > 0) {
                        path.lineTo(x, y);
                    } else {
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                    }
                    break;
                case 'l':
                case 'h':
                case 'v':
                    // h keeps y and v keeps x; v reads its single number from v[k], just as l
                    // reads its y from v[k+1].
                    x = c == 'v' ? x : ox + v[k];
                    y = c == 'h' ? y : oy + v[k + (c == 'l' ? 1 : 0)];
                    path.lineTo(x, y);
                    break;
                case 'c':
                case 's': {
                    // s reflects the previous curve's second control point
                    int i = c == 'c' ? k + 2 : k;
                    // For s, the first control point mirrors the stored control point through the
                    // current point only after c or s: with current (10,10) and control (8,6) it
                    // becomes (12,14). Otherwise it equals the current point.
                    float x1 = c == 'c' ? ox + v[k] : prev == 'c' || prev == 's' ? 2 * x - ctrlX : x;
                    float y1 = c == 'c' ? oy + v[k + 1] : prev == 'c' || prev == 's' ? 2 * y - ctrlY : y;
                    // For c, the second control point is at v[k+2..k+3] and the end at
                    // v[k+4..k+5]; for s, they are at v[k..k+1] and v[k+2..k+3].
                    ctrlX = ox + v[i];
                    ctrlY = oy + v[i + 1];
                    x = ox + v[i + 2];
                    y = oy + v[i + 3];
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'q':
                case 't':
                    // t reflects the previous curve's control point
                    if (c == 'q') {
                        ctrlX = ox + v[k];
                        ctrlY = oy + v[k + 1];
                    } else {
                        // For t, the reflection works like s but follows q or t; otherwise the
                        // control point is the current point, which makes the curve a straight
                        // segment.
                        ctrlX = prev == 'q' || prev == 't' ? 2 * x - ctrlX : x;
                        ctrlY = prev == 'q' || prev == 't' ? 2 * y - ctrlY : y;
                    }
                    // k+step-2 picks the end pair for both letters: v[k+2..k+3] for q (step 4) and
                    // v[k..k+1] for t (step 2).
                    x = ox + v[k + step - 2];
                    y = oy + v[k + step - 1];
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'a':
                    // Radii, rotation and the two flags are never offset; for lower-case a, only
                    // the end point is relative.
                    arcTo(path, x, y, ox + v[k + 5], oy + v[k + 6], v[k], v[k + 1], v[k + 2], v[k + 3] != 0, v[k + 4] != 0);
                    x = ox + v[k + 5];
                    y = oy + v[k + 6];
                    break;
                default:
                    break;
            }
            // After a move, line or arc, the stored control point collapses onto the current
            // point, so the saved state keeps no curve control from earlier.
            if (c != 'c' && c != 's' && c != 'q' && c != 't') {
                ctrlX = x;
                ctrlY = y;
            }
            // Later groups of the same command count as following that command, so within an
            // implicit repeat of s or t, reflection applies from the second group on.
            previous = cmd;
        }
        at[0] = x;
        at[1] = y;
        at[2] = ctrlX;
        at[3] = ctrlY;
        at[4] = startX;
        at[5] = startY;
    }

    /** An elliptic arc from (x0, y0) to (x1, y1), drawn as cubic curves of at most a quarter turn each. */
    private static void arcTo(Path path, float x0, float y0, float x1, float y1, float radiusX, float radiusY,
                              float rotation, boolean largeArc, boolean sweep) {
        // When the end points coincide, nothing is drawn.
        if (x0 == x1 && y0 == y1) {
            return;
        }
        double rx = Math.abs(radiusX), ry = Math.abs(radiusY);
        // A zero radius turns the arc into a straight line to the end point.
        if (rx == 0 || ry == 0) {
            path.lineTo(x1, y1);
            return;
        }
        double cos = Math.cos(Math.toRadians(rotation)), sin = Math.sin(Math.toRadians(rotation));
        // the start point in the ellipse's own axes, relative to the chord's middle
        double dx = (x0 - x1) / 2.0, dy = (y0 - y1) / 2.0;
        double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
        double scale = px * px / (rx * rx) + py * py / (ry * ry);
        // Radii too small to span the chord are scaled up by the same factor until they just fit.
        // For rx=ry=1 from (0,0) to (4,0), px=-2 and scale=4, so both radii become 2 and the
        // centre lands on the chord's middle.
        if (scale > 1) {
            rx *= Math.sqrt(scale);
            ry *= Math.sqrt(scale);
        }
        double num = rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px;
        double den = rx * rx * py * py + ry * ry * px * px;
        // The max with 0 absorbs slightly negative rounding after scaling; the sign chooses which
        // of the two possible centres fits the large-arc and sweep flags.
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double qx = coef * rx * py / ry, qy = -coef * ry * px / rx;
        double cx = cos * qx - sin * qy + (x0 + x1) / 2.0, cy = sin * qx + cos * qy + (y0 + y1) / 2.0;
        double start = Math.atan2((py - qy) / ry, (px - qx) / rx);
        // turn is the angle around the centre from start to end; it is then shifted by a full turn
        // when needed, so it is positive when sweep is set and negative otherwise.
        double turn = Math.atan2((-py - qy) / ry, (-px - qx) / rx) - start;
        if (sweep && turn < 0) {
            turn += 2 * Math.PI;
        } else if (!sweep && turn > 0) {
            turn -= 2 * Math.PI;
        }
        // Each cubic covers at most a quarter turn: a 200° arc gives 3 segments of about 66.7°
        // each.
        int segments = (int) Math.ceil(Math.abs(turn) / (Math.PI / 2));
        double step = turn / segments;
        // alpha turns the tangent vectors into control-point offsets for one segment spanning step
        // radians.
        double alpha = Math.sin(step) * (Math.sqrt(4 + 3 * Math.pow(Math.tan(step / 2), 2)) - 1) / 3;
        double a = start, ex = x0, ey = y0;
        // The tangent, the derivative of the rotated ellipse point at angle a, is taken here at
        // the start angle.
        double tx = -rx * cos * Math.sin(a) - ry * sin * Math.cos(a), ty = -rx * sin * Math.sin(a) + ry * cos * Math.cos(a);
        for (int i = 0; i < segments; i++) {
            a += step;
            double nx = cx + rx * cos * Math.cos(a) - ry * sin * Math.sin(a);
            double ny = cy + rx * sin * Math.cos(a) + ry * cos * Math.sin(a);
            double ntx = -rx * cos * Math.sin(a) - ry * sin * Math.cos(a);
            double nty = -rx * sin * Math.sin(a) + ry * cos * Math.cos(a);
            // The first control point extends forward along the start tangent and the second
            // backward along the end tangent; the first segment starts from (x0, y0), the current
            // point.
            path.cubicTo((float) (ex + alpha * tx), (float) (ey + alpha * ty),
                (float) (nx - alpha * ntx), (float) (ny - alpha * nty), (float) nx, (float) ny);
            ex = nx;
            ey = ny;
            tx = ntx;
            ty = nty;
        }
    }
}
