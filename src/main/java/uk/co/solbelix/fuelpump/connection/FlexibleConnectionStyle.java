package uk.co.solbelix.fuelpump.connection;

/** The two colours a flexible connection is drawn in, lighter on its ribs and darker between them. */
public record FlexibleConnectionStyle(int lightRed, int lightGreen, int lightBlue, int darkRed, int darkGreen, int darkBlue) {
}
