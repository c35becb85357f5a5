/*
 * Four plain directions: up, down, left and right.
 */
package fenlevio.ui;

public enum Direction {
	UP, DOWN, LEFT, RIGHT
}
