package com.talviro.chess.pgn.wrapper;

import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import unnamed.ArgumentChecker;
import unnamed.Logger2;
import unnamed.SquareBits;

public class ChessPosition implements Serializable {

	public static final ChessAttackTables attackTables;
	public static final BitScanner bitboardHelper;
	public static final char[] pieceLetters;
	public static final List<Integer> pieceCodes;

	static {
		ChessAttackTables tables = new ChessAttackTables();
		// Row 0 holds white's pawn capture squares and row 1 black's. movesToSquare and isAttacked
		// also read them from the target square's side.
		long[][] pawnAttacks = tables.pawnAttacks = new long[2][64];
		tables.enPassantAttacks = new long[2][64];
		tables.knightAttacks = new long[64];
		tables.kingAttacks = new long[64];
		tables.fileMasks = new long[8];
		tables.rankMasks = new long[8];
		tables.rookRays = new long[64];
		tables.bishopRays = new long[64];
		tables.betweenSquares = new long[64][64];
		tables.directions = new int[64][64];
		tables.rookMagics = new long[] {756607761056301088L, 4917965982829391872L, -9187308055195215744L,
				252227969560612864L, 1873504042192277572L, 4683744712145502216L, -7710155964921380608L,
				72060078754236160L, 140880296050688L, 36239972015016000L, 288793611754082336L, -7466405197325926320L,
				281562084086016L, 7219973898715005952L, 288511855423520780L, 703743277449344L, -8016406786955268030L,
				4616189892934762561L, 845524712292416L, 738733825827278848L, 81910317868647472L, 10133648984637568L,
				27025995828578306L, 24807181388087505L, 4611826895502458880L, 290517918687560456L, 436853014294175744L,
				3891391591680573472L, 8798240768384L, 54608346652868736L, 36037885170811138L, 4621327094725559297L,
				18020034588704898L, 794920529348804608L, 38984971611803648L, 4611765185420464128L, 653444742557733889L,
				-9067434693565081452L, 4616304006254301322L, 5089704017996L, 2305983773545627684L, 1478940450466431008L,
				282162185437249L, 36310615627333664L, 145241122350858244L, 563259460157452L, 77124178800672772L,
				2533275872591874L, 306325047602086400L, -8570279653420302272L, 7206920489413936256L,
				5440992801384890624L, 290490978518433920L, 4400196747392L, -9069114948960754688L, 4611734676179550720L,
				72093878194930306L, 1299358895885811745L, 3603162595299696641L, 1424967491126529L, 72339077738795013L,
				563518231807746L, 4505833060814860L, 4684308548237328530L};
		tables.rookShifts = new int[] {52, 53, 53, 53, 53, 53, 53, 52, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54,
				54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54,
				53, 53, 54, 54, 54, 54, 54, 54, 53, 52, 53, 53, 53, 53, 53, 53, 52};
		tables.rookMasks = new long[64];
		tables.rookOffsets = new int[64];
		// 102400 is the sum of 2^(64 - shift) over rookShifts: 4 × 4096 + 24 × 2048 + 36 × 1024.
		// Keep it in step with the shifts.
		tables.rookTable = new long[102400];
		tables.bishopMagics = new long[] {306249795545277056L, 1162212637740662848L, 289360676286103624L,
				5243390635171676304L, 2882603104200097792L, 4683893164334123008L, 108369034312966208L,
				-7998111183991206400L, 1315196812053775361L, 2305865171916357668L, 17609404534784L, 72625234104025600L,
				-9149044466163572736L, -6304897082691944378L, 4613938402373935104L, 27171286031832064L,
				73254000197371920L, 2814889423077888L, 4515730770891008L, 1134704608805121L, 19140850330107904L,
				35330409635840L, 5766296684326815752L, 35185530243074L, 37735239604241921L, -6340496485803545598L,
				36100342987360512L, 563639429922976L, -7349592017379246080L, 11259548875620480L, 148902530494497815L,
				288512132585228294L, 36680056869494790L, 5642702541828096L, 39754220437632L, 54641884442132992L,
				2607584742593274368L, 1157442701017251904L, -9133013067477415870L, 143076114908165L,
				-9219989259404965884L, 5333392267665213472L, 9576754884907520L, 243352993028900865L,
				612947504647898112L, 27056971119068192L, 1298237361628779520L, 2278464086360128L, 28151908957946880L,
				864973187564767744L, 578713668826696704L, 288309750402252864L, 36029140650033236L, 4611699299675931792L,
				4591564869607496L, 1157442705014538240L, 109989843701824L, 11003723073600L, 37155258123751426L,
				72075753168315402L, 297307978783131144L, -8268570415630114560L, 5332297169252787209L,
				722917911187031552L};
		tables.bishopShifts = new int[] {58, 59, 59, 59, 59, 59, 59, 58, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 57, 57, 57,
				57, 59, 59, 59, 59, 57, 55, 55, 57, 59, 59, 59, 59, 57, 55, 55, 57, 59, 59, 59, 59, 57, 57, 57, 57, 59,
				59, 59, 59, 59, 59, 59, 59, 59, 59, 58, 59, 59, 59, 59, 59, 59, 58};
		tables.bishopMasks = new long[64];
		tables.bishopOffsets = new int[64];
		// 5248 is the same sum over bishopShifts: 4 × 64 + 44 × 32 + 12 × 128 + 4 × 512.
		tables.bishopTable = new long[5248];
		// The step lists are square offsets in the a1 = 0, h8 = 63 layout: 9 and 7 go up-right and
		// up-left, and 1 and 8 go one file right and one rank up.
		ChessAttackTables.initMagics(tables.bishopTable, tables.bishopOffsets, tables.bishopMasks, tables.bishopShifts,
				tables.bishopMagics, new int[] {9, 7, -7, -9});
		ChessAttackTables.initMagics(tables.rookTable, tables.rookOffsets, tables.rookMasks, tables.rookShifts,
				tables.rookMagics, new int[] {1, -1, 8, -8});

		// pawn capture squares for white (0) and black (1)
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			pawnAttacks[0][square] = ChessAttackTables.addSquare(file + 1, rank + 1,
					ChessAttackTables.addSquare(file - 1, rank + 1, 0L));
			pawnAttacks[1][square] = ChessAttackTables.addSquare(file + 1, rank - 1,
					ChessAttackTables.addSquare(file - 1, rank - 1, 0L));
		}
		// pawns standing next to a pawn that may be taken en passant
		long[][] enPassantAttacks = tables.enPassantAttacks;
		for (int file = 0; file <= 7; file++) {
			// Row 0 is indexed by a white pawn on rank index 4 and marks the two neighbouring
			// squares where a black pawn that just made a double step can stand. Row 1 mirrors
			// this for black pawns on rank index 3. All other squares stay 0.
			enPassantAttacks[0][ChessAttackTables.squareIndex(file, 4)] = ChessAttackTables.addSquare(file + 1, 4,
					ChessAttackTables.addSquare(file - 1, 4, 0L));
			enPassantAttacks[1][ChessAttackTables.squareIndex(file, 3)] = ChessAttackTables.addSquare(file + 1, 3,
					ChessAttackTables.addSquare(file - 1, 3, 0L));
		}
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			long bits = ChessAttackTables.addSquare(file - 2, rank + 1, 0L);
			bits = ChessAttackTables.addSquare(file - 1, rank + 2, bits);
			bits = ChessAttackTables.addSquare(file + 1, rank + 2, bits);
			bits = ChessAttackTables.addSquare(file + 2, rank + 1, bits);
			bits = ChessAttackTables.addSquare(file + 2, rank - 1, bits);
			bits = ChessAttackTables.addSquare(file + 1, rank - 2, bits);
			bits = ChessAttackTables.addSquare(file - 1, rank - 2, bits);
			bits = ChessAttackTables.addSquare(file - 2, rank - 1, bits);
			tables.knightAttacks[square] = bits;
		}
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			long bits = ChessAttackTables.addSquare(file - 1, rank, 0L);
			bits = ChessAttackTables.addSquare(file - 1, rank + 1, bits);
			bits = ChessAttackTables.addSquare(file, rank + 1, bits);
			bits = ChessAttackTables.addSquare(file + 1, rank + 1, bits);
			bits = ChessAttackTables.addSquare(file + 1, rank, bits);
			bits = ChessAttackTables.addSquare(file + 1, rank - 1, bits);
			bits = ChessAttackTables.addSquare(file, rank - 1, bits);
			bits = ChessAttackTables.addSquare(file - 1, rank - 1, bits);
			tables.kingAttacks[square] = bits;
		}
		long fileMask = 0x0101010101010101L;
		for (int file = 0; file < 8; file++) {
			tables.fileMasks[file] = fileMask;
			fileMask <<= 1;
		}
		long rankMask = 0xFFL;
		for (int rank = 0; rank < 8; rank++) {
			tables.rankMasks[rank] = rankMask;
			rankMask <<= 8;
		}
		long[] rankMasks = tables.rankMasks;
		// Pawns on promotionRanks promote; pawns on pawnStartRanks may make a double step.
		tables.promotionRanks = rankMasks[0] | rankMasks[7];
		tables.pawnStartRanks = rankMasks[1] | rankMasks[6];
		// orthogonal rays
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			long rays = 0L;
			int f = file;
			while (ChessAttackTables.isOnBoard(f, rank)) {
				f--;
				rays = ChessAttackTables.addSquare(f, rank, rays);
			}
			f = file;
			while (ChessAttackTables.isOnBoard(f, rank)) {
				f++;
				rays = ChessAttackTables.addSquare(f, rank, rays);
			}
			int r = rank;
			while (ChessAttackTables.isOnBoard(file, r)) {
				r++;
				rays = ChessAttackTables.addSquare(file, r, rays);
			}
			// The last ray loop moves `rank` itself because it is not needed afterwards; the
			// diagonal loop below does the same with file and rank.
			while (ChessAttackTables.isOnBoard(file, rank)) {
				rank--;
				rays = ChessAttackTables.addSquare(file, rank, rays);
			}
			tables.rookRays[square] = rays;
		}
		// squares strictly between two squares on a common line
		for (int from = 0; from < 64; from++) {
			int fromFile = from & 7;
			int fromRank = from >> 3;
			for (int to = 0; to < 64; to++) {
				int file = to & 7;
				int rank = to >> 3;
				long between;
				compute: {
					if (fromFile == file) {
						if (fromRank < rank - 1) {
							rank--;
							between = 0L;
							for (; fromRank < rank; rank--) {
								between |= ChessAttackTables.squareBit(file, rank);
							}
						} else if (fromRank > ++rank) {
							// This is reached only when `to` is at least two ranks below `from`;
							// the ++rank in the test has already moved `rank` one square toward
							// `from`.
							between = 0L;
							for (; fromRank > rank; rank++) {
								between |= ChessAttackTables.squareBit(file, rank);
							}
						} else {
							// Same file and at most one rank apart, or the same square: nothing
							// lies between.
							between = 0L;
						}
					} else if (fromRank == rank) {
						if (fromFile < file - 1) {
							file--;
							between = 0L;
							for (; fromFile < file; file--) {
								between |= ChessAttackTables.squareBit(file, rank);
							}
						} else if (fromFile > ++file) {
							between = 0L;
							for (; fromFile > file; file++) {
								between |= ChessAttackTables.squareBit(file, rank);
							}
						} else {
							between = 0L;
						}
					} else if (Math.abs(fromFile - file) == Math.abs(fromRank - rank)) {
						// leftFile and rightFile are taken before `file` moves. The four cases
						// below cover `from` up-left, up-right, down-left and down-right of `to`,
						// and each walks from the square next to `to` toward `from`.
						int leftFile = file - 1;
						if (fromFile < leftFile) {
							int upRank = rank + 1;
							if (fromRank > upRank) {
								file--;
								between = 0L;
								for (; fromFile < file && fromRank > upRank; file--, upRank++) {
									between |= ChessAttackTables.squareBit(file, upRank);
								}
								// The labeled break skips the remaining diagonal cases once one
								// has filled `between`.
								break compute;
							}
						}
						int rightFile = file + 1;
						if (fromFile > rightFile) {
							int upRank = rank + 1;
							if (fromRank > upRank) {
								between = 0L;
								for (; fromFile > rightFile && fromRank > upRank; rightFile++, upRank++) {
									between |= ChessAttackTables.squareBit(rightFile, upRank);
								}
								break compute;
							}
						}
						if (fromFile < leftFile && fromRank < rank - 1) {
							file--;
							rank--;
							between = 0L;
							for (; fromFile < file && fromRank < rank; file--, rank--) {
								between |= ChessAttackTables.squareBit(file, rank);
							}
						} else if (fromFile > rightFile && fromRank < rank - 1) {
							rank--;
							between = 0L;
							for (; fromFile > rightFile && fromRank < rank; rightFile++, rank--) {
								between |= ChessAttackTables.squareBit(rightFile, rank);
							}
						} else {
							between = 0L;
						}
					} else {
						between = 0L;
					}
				}
				tables.betweenSquares[from][to] = between;
			}
		}
		// diagonal rays
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			long rays = 0L;
			int f = file;
			int r = rank;
			while (ChessAttackTables.isOnBoard(f, r)) {
				f--;
				r++;
				rays = ChessAttackTables.addSquare(f, r, rays);
			}
			f = file;
			r = rank;
			while (ChessAttackTables.isOnBoard(f, r)) {
				f++;
				r++;
				rays = ChessAttackTables.addSquare(f, r, rays);
			}
			f = file;
			r = rank;
			while (ChessAttackTables.isOnBoard(f, r)) {
				f--;
				r--;
				rays = ChessAttackTables.addSquare(f, r, rays);
			}
			while (ChessAttackTables.isOnBoard(file, rank)) {
				file++;
				rank--;
				rays = ChessAttackTables.addSquare(file, rank, rays);
			}
			tables.bishopRays[square] = rays;
		}
		// square offset of one step from one square toward another on a common line
		int[][] directions = tables.directions;
		// Entries stay 0 for squares that share no line and for from == to; pin code reads them
		// only for aligned squares. From c1 (2) to a3 (16) gives 7.
		for (int from = 0; from < 64; from++) {
			int fromFile = from & 7;
			int fromRank = from >> 3;
			for (int to = 0; to < 64; to++) {
				int file = to & 7;
				int rank = to >> 3;
				if (fromFile == file) {
					if (fromRank < rank) {
						directions[from][to] = 8;
					} else if (fromRank > rank) {
						directions[from][to] = -8;
					}
				} else if (fromRank == rank) {
					if (fromFile < file) {
						directions[from][to] = 1;
					} else if (fromFile > file) {
						directions[from][to] = -1;
					}
				} else if (Math.abs(fromFile - file) == Math.abs(fromRank - rank)) {
					if (fromFile > file && fromRank < rank) {
						directions[from][to] = 7;
					} else if (fromFile < file && fromRank < rank) {
						directions[from][to] = 9;
					} else if (fromFile < file && fromRank > rank) {
						directions[from][to] = -7;
					} else if (fromFile > file && fromRank > rank) {
						directions[from][to] = -9;
					}
				}
			}
		}
		attackTables = tables;
		bitboardHelper = new BitScanner();
		// Indexed by piece type code, with 'X' filling type 0, the empty square. FEN parsing
		// upper-cases a letter before searching here.
		pieceLetters = new char[] {'X', 'P', 'R', 'N', 'B', 'Q', 'K'};
		// A value's position in this list is its 4-bit code in packBoard and loadPacked. Thirteen
		// entries fit in 4 bits; nibbles 13 to 15 are rejected by loadPacked. Each value decodes
		// as type = value & 7 and color = (value >> 7) & 1. Reordering the list changes every
		// packed board, including the default constructor's.
		pieceCodes = Arrays.asList(0x6, 0x1, 0x5, 0x2, 0x4, 0x3, 0x0, 0x83, 0x84, 0x82, 0x85, 0x81, 0x86);
	}

	/*
	 * bitfield - layout:
	 * bits 22-31 - halfmove clock
	 * bits 12-21 - fullmove number
	 * bit  11    - whose move (white - 0, black - 1)
	 * bits 7-10  - castle rights (white king side 2, white queen side 1, black king side 8, black queen side 4)
	 * bits 0-6   - en passant square plus 1 (0 if en passant is not set)
	 */
	private int parameters;

	/*
	 * '-' if castling is not available; otherwise K/Q/k/q, or in case of 960 the file letter of the castling rook
	 */
	private char wKCastleFlag = '-';
	private char wQCastleFlag = '-';
	private char bKCastleFlag = '-';
	private char bQCastleFlag = '-';

	/**
	 * Square index 0-63 of the en-passant target, or -1 when there is none; updateParameters
	 * stores it as enPassant + 1 in seven bits.
	 */
	private int enPassant = -1;

	// bitboards for piece placement. 0th index is pieces color, 1st - piece type (0 holds all pieces of the color)
	private long[][] m_pieces = new long[2][7];

	// piece codes of the 64 squares (a1 = 0, h8 = 63)
	private int[] m_board = new int[64];

	/**
	 * Set only while parsing castling rights that need a rook file; it decides whether the castle
	 * flags hold file letters.
	 */
	private boolean chess960;

	/**
	 * 0 for white, 1 for black; it must stay in step with the parity of fullmoveNumber, which
	 * makeMove uses to pick the mover's color.
	 */
	private int toPlay;

	private int halfmoveClock;

	/**
	 * This is a half-move count, not the FEN move number; it is even exactly when white is to
	 * move.
	 */
	private int fullmoveNumber;

	/*
	 * Extracts information from a FEN string, places pieces on the board.
	 * Sets parameters, castle rights and en passant.
	 * @param String fen : The position in FEN
	 */
	public ChessPosition(String fen) {
		int file = 0, rank = 7;
		// there must be either 4 mandatory fields, or 6
		String[] fields = fen.split(" ");
		// Only 4 or 6 space-separated fields are accepted; a doubled space changes the count.
		if (fields.length == 4 || fields.length == 6) {

			// 1. piece placement
			String pieces = fields[0];
			char[] fenArray = pieces.toCharArray();
			for (char token : fenArray) {
				if (token != '/') {
					if (token >= '0' && token <= '8') {
						for (int i = 0; i < (token - '0'); i++) {
							file++;
							// Digits advance the file one step at a time so a run past the eighth
							// file is caught.
							if (file > 8) {
								Logger2.fail("FEN piece placement digit character is too large: <", token, ">");
							}
						}
					} else {
						// find color and piece type
						int type = 0;
						// Upper-casing lets one lookup serve both colors; color is then taken from
						// the case of the original letter.
						while(type < ChessPosition.pieceLetters.length && ChessPosition.pieceLetters[type] != Character.valueOf(token).toString().toUpperCase().charAt(0)) {
							type++;
						}
						if (type == ChessPosition.pieceLetters.length) {
							Logger2.fail("Invalid FEN piece character <", token, "> in FEN");
						}
						int color = (Character.isUpperCase(token) ? 0 : 1);

						int index = ChessAttackTables.squareIndex(file, rank);
						if (index < 0 || index > 63) {
							ArgumentChecker.fail("Invalid FEN piece placement <" + pieces + "> in FEN");
						}
						addPiece(color, type, 1L << index);
						m_board[index] = ChessAttackTables.packIndex(type, color);
						file++;
					}
				} else {
					rank--;
					file = 0;
				}
			}
			// 2. who plays next
			if (fields[1].equals("w")) {
				toPlay = 0;
			} else {
				toPlay = 1;
			}

			// 3. parse castling string
			parseCastling(fields[2]);

			// 4. en-passant square
			String square = fields[3];
			// A one-character field such as "-" means no en-passant square.
			if (square.length() > 1 && square.charAt(0) != '-') {
				if (square.charAt(0) >= 'a' && square.charAt(0) <= 'h') {
					file = square.charAt(0) - 'a';
				} else if (square.charAt(0) >= 'A' && square.charAt(0) <= 'H') {
					file = square.charAt(0) - 'A';
				} else {
					Logger2.fail("Invalid FEN en-passant file <", square.charAt(0), "> in FEN");
				}
				rank = square.charAt(1);
				// The en-passant target lies behind a pawn that just moved, so it is on rank 6
				// when white is to move and rank 3 when black is.
				if ((toPlay == 0 && rank != '6') || (toPlay == 1 && rank != '3')) {
					Logger2.fail("Invalid FEN en-passant rank <", (char)rank, "> in FEN");
				}
				// `rank` held the character; subtracting '1' turns '6' into rank index 5.
				rank -= '1';
				enPassant = ChessAttackTables.squareIndex(file, rank);
			}
		} else {
			ArgumentChecker.fail("Invalid FEN <" + fen + ">");
		}

		// 5. halfmove clock (optional)
		if (fields.length == 6) {
			String halfMoveClockString = fields[4];
			try {
				halfmoveClock = Integer.parseInt(halfMoveClockString);
			} catch (NumberFormatException e) {
				ArgumentChecker.fail("Invalid Halfmove Clock value <" + halfMoveClockString + "> in FEN");
			}
			// The halfmove clock must lie within 0 to 2000.
			if (halfmoveClock < 0 || halfmoveClock > 2000) {
				ArgumentChecker.fail("Invalid Halfmove Clock value <" + halfMoveClockString + "> in FEN");
			}

			// 6. fullmove number
			String fullMoveNumberString = fields[5];
			int fullMoveNumber = 0;
			try {
				fullMoveNumber = Integer.parseInt(fullMoveNumberString);
			} catch (NumberFormatException e) {
				ArgumentChecker.fail("Invalid Fullmove Number value <" + fullMoveNumberString + "> in FEN");
			}
			if (fullMoveNumber > 999) {
				ArgumentChecker.fail("Invalid Fullmove Number value <" + fullMoveNumberString + "> in FEN");
			}
			// A move number of 0 or less is treated as 1.
			if (fullMoveNumber <= 0) fullMoveNumber = 1;
			// fullmoveNumber holds a half-move count whose parity tracks the side to move. "w ...
			// 1" gives 2*1-1-1 = 0, "b ... 1" gives 1, and "w ... 20" gives 38.
			this.fullmoveNumber = 2 * fullMoveNumber - (toPlay == 1 ? 0 : 1) - 1;
		} else {
			// initialize halfmoveclock and fullmove number anyway to something sane
			halfmoveClock = 0;
			// This is the same count as a six-field FEN with move number 1: 0 for white to move, 1
			// for black.
			fullmoveNumber = 1 - (toPlay == 1 ? 0 : 1);
		}

		updateParameters();
	}

	/*
	 * Copy Constructor. Takes a position, copies it into packed format and sets parameters.
	 * @param ChessPosition cPos : The position that is being copied
	 */
	public ChessPosition(ChessPosition cPos) {
		// loadPacked can restore only K/Q/k/q from the parameter bits, so the Chess960 flag and
		// file letters are copied separately afterwards.
		this(packBoard(cPos.m_board), cPos.parameters);
		chess960 = cPos.chess960;
		wKCastleFlag = cPos.wKCastleFlag;
		wQCastleFlag = cPos.wQCastleFlag;
		bKCastleFlag = cPos.bKCastleFlag;
		bQCastleFlag = cPos.bQCastleFlag;
		// The arrays are replaced by copies so the two positions do not share board state.
		m_board = Arrays.copyOf(cPos.m_board, cPos.m_board.length);
		m_pieces = new long[cPos.m_pieces.length][];
		for(int i = 0; i < cPos.m_pieces.length; i++) {
			m_pieces[i] = Arrays.copyOf(cPos.m_pieces[i], cPos.m_pieces[i].length);
		}
	}

	/*
	 * Populates a ChessPosition from a board array with the parameters of the initial position.
	 * @param int[64] board : piece codes of the squares
	 */
	public ChessPosition(int[] board) {
		// 1920 is 15 << 7: all four castling bits set, white to move, both counters 0 and no
		// en-passant square.
		this(packBoard(board), 1920);
	}

	/*
	 * Given a packed board and a set of parameters,
	 * populates a ChessPosition appropriately with game information.
	 * @param int[8] position : packed board representation
	 * @param int parameters : starting parameters
	 */
	public ChessPosition(int[] position, int startPos) {
		loadPacked(Arrays.copyOf(position, position.length), startPos);
	}

	/*
	 * Default contructor (effectively the initial position).
	 */
	public ChessPosition() {
		// initial position, sets position and parameters for initial position
		this(new int[] {893396051, 286331153, 1717986918, 1717986918, 1717986918, 1717986918, -1145324613, -1752389511},
				1920);
	}

	public static boolean isFileAt(String s, int index) {
		// An index past the end gives false instead of throwing.
		if ((index + 1) > s.length()) return false;
		return isFile(s.charAt(index));
	}

	public static boolean isRankAt(String s, int index) {
		if ((index + 1) > s.length()) return false;
		return isRank(s.charAt(index));
	}

	public static boolean isFile(char c) {
		return (c >= 'a' && c <= 'h');
	}

	public static boolean isPieceLetter(char c) {
		return "PRNBQK".contains("" + c);
	}

	public static boolean isPromotionLetter(char c) {
		return "RNBQrnbq".contains("" + c);
	}

	public static boolean isRank(char c) {
		return (c >= '1' && c <= '8');
	}

	public static ChessData.Piece pieceFromChar(char c) {
		ChessData.Piece promotion = ChessData.Piece.NONE;
		switch (c) {
		case 'Q':
		case 'q':
			promotion = ChessData.Piece.QUEEN;
			break;
		case 'R':
		case 'r':
			promotion = ChessData.Piece.ROOK;
			break;
		case 'B':
		case 'b':
			promotion = ChessData.Piece.BISHOP;
			break;
		case 'N':
		case 'n':
			promotion = ChessData.Piece.KNIGHT;
			break;
		case 'K':
		case 'k':
			promotion = ChessData.Piece.KING;
			break;
		case 'P':
		case 'p':
			promotion = ChessData.Piece.PAWN;
			break;
		}
		return promotion;
	}

	/*
	 * Given an int[64] board array, turns each square's piece code into a 4-bit index into pieceCodes
	 * and places the 8 codes of a rank into a single integer.
	 * @param int[64] : board array
	 * @return int[8] : packed representation of board array
	 */
	public static int[] packBoard(int[] board) {
		int[] fourBytes = new int[8];
		for(int rank = 0; rank < 8; rank++) {
			int v = 0;
			for(int file = 0; file < 8; file++) {
				// get board value at given index
				int o = board[rank * 8 + file];
				// find numeric index corresponding to the piece code
				int i = pieceCodes.indexOf(o);
				// store code as 4 bits at correct position among the 32
				v += (i << (file * 4));
			}
			fourBytes[rank] = v;
		}
		return fourBytes;
	}

	/*
	 * Given the number of a Chess960 position, returns a String containing the FEN representation.
	 * Numbers outside 0-959 give the standard starting position (518).
	 * @param int seed : number of the position
	 */
	public static String chess960Fen(int seed) {
		// This holds ten five-letter groups, one for each value of seed / 96 from 0 to 9.
		final String tmpPattern = "NNRKRNRNKRNRKNRNRKRNRNNKRRNKNRRNKRNRKNNRRKNRNRKRNN";
		if (seed < 0 || seed > 959) {
			seed = 518;
		}
		// For 518 this gives {5, 2, 2, 25}: the first bishop index is always odd and the second
		// always even, the queen is inserted at 2, and the group starts at 25.
		final int[] chosenSeed = {seed%4*2+1, seed/4%4*2, seed/16%6, 5*(seed/96)};
		final String tmp = tmpPattern.substring(chosenSeed[3], chosenSeed[3]+5);

		int bishop1 = chosenSeed[0];
		int bishop2 = chosenSeed[1];
		if (bishop1 > bishop2) {
			int t = bishop1;
			bishop1 = bishop2;
			bishop2 = t;
		}
		// For 518 the group "RNKNR" becomes "RNQKNR", and bishops at 2 and 5 then give "RNBQKBNR".
		final String tmp1 = new StringBuilder(tmp.substring(0, chosenSeed[2])).append('Q').append(tmp.substring(chosenSeed[2])).toString();
		// The second bishop goes to bishop2 - 1 in the seven-letter string because the first
		// bishop is already inserted to its left. One index is odd and the other even, so they
		// never coincide.
		String pieces = new StringBuilder(tmp1.substring(0, bishop1)).append('B').append(tmp1.substring(bishop1, bishop2-1)).append('B').append(tmp1.substring(bishop2-1)).toString();
		// Castling is written as KQkq; parseCastlingRights turns it into rook files when king and
		// rooks are not on their standard squares.
		return pieces.toLowerCase() + "/pppppppp/8/8/8/8/PPPPPPPP/" + pieces + " w KQkq - 0 1";
	}

	/*
	 * Returns the square number for the kingside rook of the player to move.
	 * @return int index (0-63) of kingside rook, -1 if kingside castling is not available
	 */
	public final int kingsideRookSquare() {
		return kingsideRookSquareFor(toPlay);
	}

	/*
	 * Returns the square number for the kingside rook.
	 * @param int color : (0 for white, 1 for black)
	 * @return int index (0-63) of kingside rook of given color, -1 if kingside castling is not available
	 */
	public final int kingsideRookSquareFor(int color) {
		// In Chess960 the flag holds the rook's file letter, upper case for white and lower case
		// for black; otherwise the rook is on the h-file.
		if (color == 0 && wKCastleFlag != '-') {
			if (chess960) {
				// convert from file character to index
				return ChessAttackTables.squareIndex(wKCastleFlag - 'A', 0);
			}
			return ChessAttackTables.squareIndex(7, 0);
		} else if (color == 1 && bKCastleFlag != '-') {
			if (chess960) {
				// convert from file character to index
				return ChessAttackTables.squareIndex(bKCastleFlag - 'a', 7);
			}
			return ChessAttackTables.squareIndex(7, 7);
		}
		return -1;
	}

	/*
	 * Returns the square number of the king of the player to move.
	 * @return int index (0-63) of king
	 */
	public final int kingSquare() {
		return kingSquareFor(toPlay);
	}

	/*
	 * Returns the square number of the king for a given colour - 0 for white, 1 for black.
	 * @param int color : (0 for white, 1 for black)
	 * @return int index (0-63) of king of given color
	 */
	public final int kingSquareFor(int color) {
		return BitScanner.lowestSquare(m_pieces[color][6]);
	}

	public final ChessMove findMove(int from, int to, ChessData.Piece promoTo) {
		int kingSquare = kingSquareFor(toPlay);
		boolean isCastleMove = false;
		// Clicking the king onto its own rook is read as castling, and the destination becomes the
		// standard king target square (6/62 or 2/58).
		if (from == kingSquare && hasRookOn(toPlay, to)) {
			// here we react to the user making castling move by clicking on king and rook
			isCastleMove = true;
			to = to > from ? (toPlay == 0 ? 6 : 62) : (toPlay == 0 ? 2 : 58);
		}
		List<ChessMove> allMoves = legalMoves();
		for (ChessMove move : allMoves) {
			// In that case only castling moves may match, so a plain king move to the same square
			// is not chosen.
			if (!isCastleMove || move.isCastling()) {
				if (move.getFrom() == from) {
					if (move.getTo() == to) {
						if (move.getPromotion() == promoTo) {
							// The move is rebuilt through createMove so it carries check and
							// checkmate flags; null means no legal move matched.
							return createMove(move.getFlags(), move.getPiece(), move.getPromotion(), move.getFrom(), move.getTo()).orElse(null);
						}
					}
				}
			}
		}
		return null;
	}

	/*
	 * Return piece at given coordinates.
	 * @param int : square number, 0-63
	 * @return Piece : type of piece at given coordinates
	 */
	public final ChessData.Piece pieceAt(int index) {
		// The type code indexes ChessData.Piece.values() directly, so the enum order must follow
		// the codes used throughout: 0 none, 1 pawn, 2 rook, 3 knight, 4 bishop, 5 queen, 6 king.
		return ChessData.Piece.values()[m_board[index] & 7];
	}

	/*
	 * Returns current fullmove number.
	 * @return int fullmoveNumber
	 */
	public final int getFullmoveNumber() {
		return fullmoveNumber;
	}

	/*
	 * Returns the square number for the queenside rook of the player to move.
	 * @return int index (0-63) of queenside rook, -1 if queenside castling is not available
	 */
	public final int queensideRookSquare() {
		return queensideRookSquareFor(toPlay);
	}

	/*
	 * Returns the square number for the queenside rook.
	 * @param int color : (0 for white, 1 for black)
	 * @return int index (0-63) of queenside rook of given color, -1 if queenside castling is not available
	 */
	public final int queensideRookSquareFor(int color) {
		if (color == 0 && wQCastleFlag != '-') {
			if (chess960) {
				// convert from file character to index
				return ChessAttackTables.squareIndex(wQCastleFlag - 'A', 0);
			}
			return ChessAttackTables.squareIndex(0, 0);
		} else if (color == 1 && bQCastleFlag != '-') {
			if (chess960) {
				// convert from file character to index
				return ChessAttackTables.squareIndex(bQCastleFlag - 'a', 7);
			}
			return ChessAttackTables.squareIndex(0, 7);
		}
		return -1;
	}

	/*
	 * Return board code at given coordinates
	 * @param index : coordinate on the board
	 * @return int : board code representing color and type of piece at the given coordinates
	 */
	public final int boardAt(int index) {
		// Only the upper bound is checked; a negative index reaches the array.
		return (index < 64 ? m_board[index] : 0);
	}

	/*
	 * Returns the current player to move.
	 * @return int toPlay : (0 for White, 1 for Black)
	 */
	public final int getToPlay() {
		return toPlay;
	}

	/*
	 * Returns true if there is a black King on the board, otherwise false.
	 * @return boolean
	 */
	public final boolean hasBlackKing() {
		return (Long.bitCount(m_pieces[1][6]) > 0);
	}

	/*
	 * Returns true if there is a white King on the board, otherwise false.
	 * @return boolean
	 */
	public final boolean hasWhiteKing() {
		return (Long.bitCount(m_pieces[0][6]) > 0);
	}

	/*
	 * Returns whether the King of the current player to move is in check.
	 * @return true if the current player is in check
	 */
	public final boolean isInCheck() {
		return (movesToSquare(BitScanner.lowestSquare(m_pieces[toPlay][6]), false).size() > 0);
	}

	/*
	 * Takes an integer array representing a chess position in packed format and an integer containing the parameters,
	 * then populates the ChessPosition data structure with a board state
	 * and sets important information bits like castling rights and en-passant square.
	 * @param position : the packed representation of the position
	 * @param parameters : the parameter bits describing the packed position
	 */
	public final void loadPacked(int[] position, int parameters) {
		this.parameters = parameters;
		// These fields follow the layout above; each counter has only 10 bits, so values of 1024
		// or more do not come back whole.
		halfmoveClock = parameters >> 22 & 0x3ff;
		fullmoveNumber = parameters >> 12 & 0x3ff;
		toPlay = parameters >> 11 & 1;
		// temp holds the four castling bits in its low nibble.
		int temp = parameters >> 7;

		wKCastleFlag = '-';
		wQCastleFlag = '-';
		bKCastleFlag = '-';
		bQCastleFlag = '-';

		// Packed bits can restore only the standard letters; Chess960 file letters do not survive
		// a packed round trip.
		if ((temp & 2) == 2) {
			wKCastleFlag = 'K';
		}
		if ((temp & 1) == 1) {
			wQCastleFlag = 'Q';
		}
		if ((temp & 8) == 8) {
			bKCastleFlag = 'k';
		}
		if ((temp & 4) == 4) {
			bQCastleFlag = 'q';
		}
		// 0 in the low seven bits means no en-passant square and becomes -1.
		enPassant = (parameters & 0x7f) - 1;

		if (position.length < 8) {
			ArgumentChecker.fail("Invalid piece placement: length must be eight");
			return;
		}

		// Pieces are only added, never cleared, so this expects empty m_board and m_pieces, as the
		// constructors provide.
		for(int rank = 0; rank < 8; rank++) {
			// The int for rank r holds file f in bits 4f to 4f+3.
			for(int file = 0; file < 8; file++) {
				// get the 4-bit code for a given square
				int code = (position[rank] >> (file * 4)) & 15;
				// find piece type and color data
				try {
					int pieceType = pieceCodes.get(code) & 7;
					int pieceColor = (pieceCodes.get(code) >> 7) & 1;
					// place piece only if it actually exists on this square
					if (pieceType > 0) {
						int index = ChessAttackTables.squareIndex(file, rank);
						addPiece(pieceColor, pieceType, 1L << index);
						m_board[index] = ChessAttackTables.packIndex(pieceType, pieceColor);
					}
				} catch (IndexOutOfBoundsException e) {
					// pieceCodes has 13 entries, so nibbles 13 to 15 fail in get and are reported
					// as IllegalArgumentException.
					throw new IllegalArgumentException("Invalid piece <" + code + "> in piece placement <" + position[rank] + ">");
				}
			}
		}
	}

	/*
	 * Returns true if the position being played is a Chess960 position, else false.
	 * @return boolean : true if chess960, else false
	 */
	public final boolean isChess960() {
		return chess960;
	}

	/*
	 * Returns true if an en-passant square is set.
	 * @return true if the en-passant square is set
	 */
	public final boolean hasEnPassant() {
		return (enPassant >= 0);
	}

	/*
	 * Checks position validity: one king per side, a consistent en-passant square,
	 * the side not to move not in check and no pawns on the first or last rank.
	 * @return true if the position is valid, else false
	 */
	public final boolean isValidPosition() {
		// each side must have exactly one king
		if (Long.bitCount(m_pieces[0][6]) != 1 ||
				Long.bitCount(m_pieces[1][6]) != 1) {
			return false;
		}
		if (hasEnPassant()) {
			// check that en-passant square is reasonably consistent
			if (toPlay != 1) {
				// With white to move, the black pawn that just made a double step must stand on
				// rank index 4 of the en-passant file, and the two squares it crossed must be
				// empty. Only the file of enPassant is used.
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 4)] != ChessAttackTables.packIndex(1, 1)) {
					return false;
				}
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 5)] != 0) {
					return false;
				}
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 6)] != 0) {
					return false;
				}
			} else {
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 3)] != ChessAttackTables.packIndex(1, 0)) {
					return false;
				}
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 2)] != 0) {
					return false;
				}
				if (m_board[ChessAttackTables.squareIndex(enPassant & 7, 1)] != 0) {
					return false;
				}
			}
		}
		// find how many attacks the opposite King is suffering from
		List<ChessMove> attackers = movesToSquare(BitScanner.lowestSquare(m_pieces[(toPlay == 0 ? 1 : 0)][6]), true);
		// With altColour true the attackers are the side to move, so this tells whether the side
		// that just moved left its king in check.
		if (attackers.size() > 0) {
			return false;
		}
		// no pawns on the 1st and 8th ranks
		for (int file = 0; file < 8; file++) {
			// 1 and 129 are the white and black pawn codes, with color in bit 7 and type in the
			// low three bits.
			if (boardAt(file) == 1 || boardAt(file) == 129) {
				return false;
			}
		}
		// Squares 56 to 63 are the eighth rank.
		for (int file = 56; file < 64; file++) {
			if (boardAt(file) == 1 || boardAt(file) == 129) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Checks that a piece with the given code stands to the left of the king and that both are on the same back rank.
	 * @param int kingSquare : the square number of the king being checked
	 * @param int rq : the board code of the rook
	 * @param boolean whiteOnBottom : true to check the first rank, false for the last rank
	 * @return boolean : true if such a rook was found, else false
	 */
	public final boolean isQueensideRouteClear(int kingSquare, int rq, boolean whiteOnBottom) {
		int rookSquare = kingSquare - 1;
		// The scan takes the nearest square holding rq and may run past the back rank. Pieces in
		// between are not examined here; castlingMove checks that squares are empty.
		if (rookSquare >= 0) {
			// move backwards until the given rook is found or -1
			while (rookSquare >= 0 && boardAt(rookSquare) != rq) {
				rookSquare--;
			}
			if (rookSquare >= 0 && boardAt(rookSquare) == rq) {
				int left = (whiteOnBottom ? 0 : 56);
				int right = (whiteOnBottom ? 7 : 63);
				// A rook found on another rank, or a king off the back rank, fails here.
				if (kingSquare > right || kingSquare < left || rookSquare > right || rookSquare < left) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*
	 * Tells if the current player to move is in checkmate.
	 * @return true if in checkmate, otherwise false
	 */
	public final boolean isCheckmate() {
		return (legalMoves().size() == 0 && (movesToSquare(BitScanner.lowestSquare(m_pieces[toPlay][6]), false).size() > 0));
	}

	/*
	 * Tells if a given ChessMove object represents a valid move that can be played
	 */
	public final boolean isValidMove(ChessMove m) {
		// Only the cases below are accepted: any quiet sliding move, a pawn on its start rank
		// whose square two ahead is empty, or a king move to the back rank that castlingMove
		// allows in the same direction. Everything else returns false.
		if (m.isSlidingPiece() && !m.isCapture()) {
			return true;
		}
		// pawn double step
		if (m.getPiece() == ChessData.Piece.PAWN) {
			int from = m.getFrom();
			if (toPlay == 0) {
				if ((((long)1 << from) & attackTables.rankMasks[1]) != 0 && m_board[from + 16] == 0) {
					return true;
				}
			}
			if (toPlay == 1) {
				if ((((long)1 << from) & attackTables.rankMasks[6]) != 0 && m_board[from - 16] == 0) {
					return true;
				}
			}
		}
		if (m.getPiece() == ChessData.Piece.KING && !m.isCastling()) {
			// a king move on the back rank - check if it could be a castling
			if (toPlay != 0 || ((((long)1 << m.getTo()) & attackTables.rankMasks[0]) != 0)) {
				if (toPlay != 1 || ((((long)1 << m.getTo()) & attackTables.rankMasks[7]) != 0)) {
					long occupiedSquares = m_pieces[0][0] | m_pieces[1][0];
					Optional<ChessMove> castleRight1 = castlingMove(1, ((long)1 << m.getFrom()),
							occupiedSquares, m.getFrom(), (toPlay != 0 ? 62 : 6),
							kingsideRookSquareFor(toPlay), (toPlay == 0 ? 5 : 61));
					Optional<ChessMove> castleRight2 = castlingMove(2, ((long)1 << m.getFrom()),
							occupiedSquares, m.getFrom(), (toPlay == 0 ? 2 : 58),
							queensideRookSquareFor(toPlay), (toPlay == 0 ? 3 : 59));
					// A move to a higher square is matched against kingside castling, and a move
					// to a lower square against queenside.
					if ((m.getFrom() < m.getTo()) && castleRight1.isPresent()) {
						return true;
					}
					if ((m.getFrom() > m.getTo()) && castleRight2.isPresent()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/*
	 * Checks that a piece with the given code stands to the right of the king and that both are on the same back rank.
	 * @param int kingSquare : the square number of the king being checked
	 * @param int rq : the board code of the rook
	 * @param boolean whiteOnBottom : true to check the first rank, false for the last rank
	 * @return boolean : true if such a rook was found, else false
	 */
	public final boolean isKingsideRouteClear(int kingSquare, int rq, boolean whiteOnBottom) {
		int rookSquare = kingSquare + 1;
		if (rookSquare < 64) {
			while (rookSquare < 64 && boardAt(rookSquare) != rq) {
				rookSquare++;
			}
			if (rookSquare < 64 && boardAt(rookSquare) == rq) {
				int left = (whiteOnBottom ? 0 : 56);
				int right = (whiteOnBottom ? 7 : 63);
				if (kingSquare > right || kingSquare < left || rookSquare > right || rookSquare < left) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*
	 * Tells if the current player to move is in stalemate.
	 *
	 * @return true if in stalemate, otherwise false
	 */
	public final boolean isStalemate() {
		return (legalMoves().size() == 0 && (movesToSquare(BitScanner.lowestSquare(m_pieces[toPlay][6]), false).size() <= 0));
	}

	/*
	 * Checks that the rook for the specified color exists on the specified square.
	 * @param color : the color (0 for white, 1 for black of the rook to test)
	 * @param index : the 0-63 index to test for a rook
	 * @return boolean : true if there is indeed a rook there, else false
	 */
	public final boolean hasRookOn(int color, int index) {
		return (((long)1 << index) & m_pieces[color][2]) != 0;
	}

	/*
	 * Verifies that the bitboards and the square board agree on a piece of the given color and type.
	 * @throws IllegalStateException if they do not
	 */
	public final void checkPieceField(ChessMove move, int color, int piece, int index, long bit) {
		// The range test comes first so a bad index ends in IllegalStateException, which
		// createMove catches, rather than an array index error.
		if (index >= 0 && index <= 63) {
			long[] pieces = m_pieces[color];
			// All three views must agree: the type bitboard, the color's union bitboard and the
			// square code.
			if ((pieces[piece] & bit) != 0 && (bit & pieces[0]) != 0 && m_board[index] == ChessAttackTables.packIndex(piece, color)) {
				return;
			}
		}
		throw new IllegalStateException("Invalid piece state at move " + move + ", position=" + toFen());
	}

	/*
	 * Plays the move represented by a ChessMove object on this position.
	 * A null move (or null) only passes the turn.
	 * @param move : the ChessMove to be played
	 * @return boolean : true if the move was made, else false
	 */
	public final boolean makeMove(ChessMove m) {
		int from, to;
		int piece;
		long fromBit, toBit;
		int color;

		// A null move still advances the half-move count so its parity keeps matching toPlay. The
		// halfmove clock is left unchanged.
		if (m == null || m.isNullMove()) {
			// null move has special handling
			fullmoveNumber++;
			setToPlay(toPlay == 0 ? 1 : 0);
			enPassant = -1;
			updateParameters();
			return true;
		}
		// a capture always resets the halfmove clock
		boolean resetClock = true;
		// A move without a piece takes its type from the board.
		if (m.getPiece() == ChessData.Piece.NONE) {
			piece = pieceAt(m.getFrom()).ordinal();
		} else {
			piece = m.getPiece().ordinal();
		}
		from = m.getFrom();
		to = m.getTo();

		fromBit = (long)1 << from;
		toBit = (long)1 << to;

		fullmoveNumber++;
		// Any false return below leaves fullmoveNumber and enPassant already changed; createMove
		// plays moves on a copy of the position.
		enPassant = -1;

		// The mover's color comes from the parity of fullmoveNumber after the increment, not from
		// toPlay. The two agree only while fullmoveNumber is even exactly when white is to move.
		// Before white's first move the field is 0; after ++ it is 1, so color is 0.
		color = ((fullmoveNumber & 1) == 1 ? 0: 1);
		int otherColor = (color ^ 1);

		// This is read before the board changes. For en passant it is 0 because the landing square
		// is empty.
		int capturedPiece = m_board[to] & 7;

		checkPieceField(m, color, piece, from, fromBit);

		if (!m.isCapture() || m.isEnPassant()) {
			// Chess960 castling skips the empty-destination checks because the king's target may
			// hold its own rook or be the king's own start square.
			if (!chess960 || !m.isCastling()) {
				if (to < 0 || to > 63) {
					Logger2.warn("empty");
					return false;
				}

				// the destination must be empty
				if ((m_pieces[color][piece] & toBit) != 0 || (m_pieces[color][0] & toBit) != 0 || m_board[to] != 0) {
					Logger2.warn("empty");
					return false;
				}

				if (capturedPiece != 0) {
					return false;
				}
			}
		} else {
			// normal (non en-passant) captures
			checkPieceField(m, otherColor, capturedPiece, to, toBit);
			if (capturedPiece == 0) {
				return false;
			}
		}

		// delete piece from previous location
		removePieceBits(color, piece, ~fromBit);
		// The start square is cleared before anything is placed, so a Chess960 rook may land on
		// the square the king just left.
		m_board[from] = 0;

		// Castling defers placing the king until the rook has moved, so the rook's square still
		// holds the rook when moveCastleRook checks it.
		if (!m.isCastling()) {
			// update destination
			addPiece(color, piece, toBit);
			m_board[to] = ChessAttackTables.packIndex(piece, color);
		}
		boolean pawnPlayed = piece == 1;

		if (m.isCapture()) {
			if (m.isEnPassant()) {
				// the captured pawn stands behind the destination square
				if (color == 0) {
					// The captured pawn is one rank behind the landing square from the mover's
					// side: -8 for white, +8 for black.
					to = to - 8;
					toBit = toBit >> 8;
				} else {
					to = to + 8;
					toBit = toBit << 8;
				}
				checkPieceField(m, otherColor, 1, to, toBit);
				removePieceBits(otherColor, 1, ~toBit);
				m_board[to] = 0;
			} else {
				// delete captured piece, if that is a rook, the castling right on its side is lost
				removePieceBits(otherColor, capturedPiece, ~toBit);
				// Capturing a rook on a castling square removes the opponent's right on that side;
				// the square is looked up from the opponent's current flags.
				if (capturedPiece == 2) {
					if (color == 0) {
						if (to == kingsideRookSquareFor(1)) {
							bKCastleFlag = '-';
						} else if (to == queensideRookSquareFor(1)) {
							bQCastleFlag = '-';
						}
					} else if (color == 1) {
						if (to == kingsideRookSquareFor(0)) {
							wKCastleFlag = '-';
						} else if (to == queensideRookSquareFor(0)) {
							wQCastleFlag = '-';
						}
					}
				}
			}
		} else {

			if (m.isKingsideCastle()) {
				// there is a kingside castling move.
				if (piece != 6) {
					Logger2.warn("piece is not a King");
					return false;
				}
				if (color == 0) {
					// In Chess960 the king may start on any file, but it always lands on g1 or c1
					// (g8 or c8).
					if (!chess960 && from != 4) {
						Logger2.warn("from square should be e1");
						return false;
					}
					if (to != 6) {
						Logger2.warn("to square should be g1");
						return false;
					}
					// Rook targets are the f-file (5, 61) for kingside and the d-file (3, 59) for
					// queenside.
					moveCastleRook(0, to, kingsideRookSquareFor(color), 5);
					wKCastleFlag = '-';
				} else {
					if (!chess960 && from != 60) {
						Logger2.warn("from square should be e8");
						return false;
					}
					if (to != 62) {
						Logger2.warn("to square should be g8");
						return false;
					}
					moveCastleRook(1, to, kingsideRookSquareFor(color), 61);
					bKCastleFlag = '-';
				}
			} else if (m.isQueensideCastle()) {
				// there is a queenside castling move.
				if (piece != 6) {
					Logger2.warn("piece is not a King");
					return false;
				}
				if (color == 0) {
					if (!chess960 && from != 4) {
						Logger2.warn("from square should be e1");
						return false;
					}
					if (to != 2) {
						Logger2.warn("to square should be c1");
						return false;
					}
					moveCastleRook(0, to, queensideRookSquareFor(color), 3);
					wQCastleFlag = '-';
				} else {
					if (!chess960 && from != 60) {
						Logger2.warn("from square should be e8");
						return false;
					}
					if (to != 58) {
						Logger2.warn("to square should be c8");
						return false;
					}
					moveCastleRook(1, to, queensideRookSquareFor(color), 59);
					bQCastleFlag = '-';
				}
			} else if (m.isDoublePawnPush()){
				// toPlay still names the mover here: rank index 2 (third rank) for white, 5 for
				// black.
				enPassant = ChessAttackTables.squareIndex((to & 7), (toPlay == 0 ? 2 : 5));
			}
			// Quiet moves reset the clock only for pawns; captures keep the reset set above.
			resetClock = pawnPlayed;
		}

		if (m.isPromotion()) {
			// check if this is indeed a pawn of correct color on the last rank
			checkPieceField(m, color, 1, to, toBit);
			if (m.getPromotion() == ChessData.Piece.QUEEN || m.getPromotion() == ChessData.Piece.ROOK || m.getPromotion() == ChessData.Piece.KNIGHT || m.getPromotion() == ChessData.Piece.BISHOP) {
				// add the promoted piece to corresponding bitboard and update square board
				removePieceBits(color, 1, ~toBit);
				// The promotion piece's ordinal doubles as the bitboard index.
				addPiece(color, m.getPromotion().ordinal(), toBit);
				m_board[to] = ChessAttackTables.packIndex(m.getPromotion().ordinal(), color);
			} else {
				Logger2.warn("unknown promotion piece");
				return false;
			}
		} else if (piece == 2) {
			// a rook moved from its castling square, so that castling right is lost
			if (color == 0) {
				// Only a rook leaving the square named by its own side's castle flag loses that
				// right.
				if (from == kingsideRookSquareFor(color)) {
					wKCastleFlag = '-';
				} else if (from == queensideRookSquareFor(color)) {
					wQCastleFlag = '-';
				}
			} else {
				if (from == kingsideRookSquareFor(color)) {
					bKCastleFlag = '-';
				} else if (from == queensideRookSquareFor(color)) {
					bQCastleFlag = '-';
				}
			}
		} else if (piece == 6) {
			// a king moved, no more castling for its side
			if (color == 0) {
				wKCastleFlag = '-';
				wQCastleFlag = '-';
			} else {
				bKCastleFlag = '-';
				bQCastleFlag = '-';
			}
		}
		// For castling, the king's destination was left untouched above. It is written only after
		// moveCastleRook has checked and moved the rook, because in Chess960 the rook may start on
		// the king's target square.
		if (m.isCastling()) {
			// the king is placed after the rook has moved
			addPiece(color, piece, toBit);
			m_board[to] = ChessAttackTables.packIndex(piece, color);
		}
		// for calculating 50 move rule
		if (resetClock) {
			halfmoveClock = 0;
		} else {
			halfmoveClock++;
		}
		// toPlay flips only on success, after all other updates, and the parameter bits are
		// rebuilt from the new fields.
		toPlay = toPlay == 0 ? 1 : 0;
		updateParameters();
		return true;
	}

	/*
	 * Parses a move of type e2e4 / e7e8Q / e7xd8N / Nb1c3 / Nb1-c3, castling, a null move ("Z0" or "--")
	 * or a SAN move like Nf3, exd5 or e8=Q.
	 */
	public final Optional<ChessMove> parseMove(String charMove) {
		if (charMove == null) {
			return Optional.EMPTY;
		}
		if (charMove.isEmpty()) {
			return Optional.EMPTY;
		}
		int length = charMove.length();
		int from, to;
		ChessData.Piece p, promoTo = ChessData.Piece.NONE;
		// Flag bits set here are 16 for promotion, 0x20 for capture, and 1 or 2 for kingside or
		// queenside castling. createMove adds 4 for a double step, 8 for en passant, 0x40 for
		// check and 0x100 for mate.
		int metaData = 0;
		// e2e4 / e7e8Q / e7e8=Q
		if (length >= 4 && isFile(charMove.charAt(0)) && isRank(charMove.charAt(1)) && isFile(charMove.charAt(2)) && isRank(charMove.charAt(3))) {
			int fromFile = charMove.charAt(0) - 'a';
			int fromRank = charMove.charAt(1) - '1';
			int toFile = charMove.charAt(2) - 'a';
			int toRank = charMove.charAt(3) - '1';
			from = ChessAttackTables.squareIndex(fromFile, fromRank);
			to = ChessAttackTables.squareIndex(toFile, toRank);
			// The piece comes from the board. The coordinate forms are looked up in legalMoves
			// (findMove), so an illegal one, or a promotion without its letter, gives empty.
			p = pieceAt(from);
			// The character after the squares may be the promotion letter itself or '='; promotion
			// letters are accepted in either case.
			if (length >= 5 && isPromotionLetter(charMove.charAt(4))) {
				promoTo = pieceFromChar(charMove.charAt(4));
				metaData |= 16;
			} else if (length >= 6 && charMove.charAt(4) == '=' && isPromotionLetter(charMove.charAt(5))) {
				promoTo = pieceFromChar(charMove.charAt(5));
				metaData |= 16;
			}
			return Optional.ofNullable(findMove(from, to, promoTo));
		// e2-e4 / e7xd8N
		} else if (length >= 5 && isFile(charMove.charAt(0)) && isRank(charMove.charAt(1)) && (charMove.charAt(2) == '-' || charMove.charAt(2) == 'x') && isFile(charMove.charAt(3)) && isRank(charMove.charAt(4))) {
			int fromFile = charMove.charAt(0) - 'a';
			int fromRank = charMove.charAt(1) - '1';
			int toFile = charMove.charAt(3) - 'a';
			int toRank = charMove.charAt(4) - '1';
			from = ChessAttackTables.squareIndex(fromFile, fromRank);
			to = ChessAttackTables.squareIndex(toFile, toRank);
			p = pieceAt(from);
			if (length >= 6 && isPromotionLetter(charMove.charAt(5))) {
				promoTo = pieceFromChar(charMove.charAt(5));
				metaData |= 16;
			} else if (length >= 7 && charMove.charAt(5) == '=' && isPromotionLetter(charMove.charAt(6))) {
				promoTo = pieceFromChar(charMove.charAt(6));
				metaData |= 16;
			}
			if (charMove.charAt(2) == 'x') {
				metaData |= 0x20;
			}
			return Optional.ofNullable(findMove(from, to, promoTo));
		// Nb1c3
		} else if (length >= 5 && isPieceLetter(charMove.charAt(0)) && isFile(charMove.charAt(1)) && isRank(charMove.charAt(2)) && isFile(charMove.charAt(3)) && isRank(charMove.charAt(4))) {
			int fromFile = charMove.charAt(1) - 'a';
			int fromRank = charMove.charAt(2) - '1';
			int toFile = charMove.charAt(3) - 'a';
			int toRank = charMove.charAt(4) - '1';
			from = ChessAttackTables.squareIndex(fromFile, fromRank);
			to = ChessAttackTables.squareIndex(toFile, toRank);
			p = pieceAt(from);
			// For the piece-letter forms a promotion is read only in the "=X" form.
			if (length >= 7 && charMove.charAt(5) == '=' && isPromotionLetter(charMove.charAt(6))) {
				promoTo = pieceFromChar(charMove.charAt(6));
				metaData |= 16;
			}
			return Optional.ofNullable(findMove(from, to, promoTo));
		// Nb1-c3
		} else if (length >= 6 && isPieceLetter(charMove.charAt(0)) && isFile(charMove.charAt(1)) && isRank(charMove.charAt(2)) && (charMove.charAt(3) == '-' || charMove.charAt(3) == 'x') && isFile(charMove.charAt(4)) && isRank(charMove.charAt(5))) {
			int fromFile = charMove.charAt(1) - 'a';
			int fromRank = charMove.charAt(2) - '1';
			int toFile = charMove.charAt(4) - 'a';
			int toRank = charMove.charAt(5) - '1';
			from = ChessAttackTables.squareIndex(fromFile, fromRank);
			to = ChessAttackTables.squareIndex(toFile, toRank);
			p = pieceAt(from);
			if (length >= 8 && charMove.charAt(6) == '=' && isPromotionLetter(charMove.charAt(7))) {
				promoTo = pieceFromChar(charMove.charAt(7));
				metaData |= 16;
			}
			if (charMove.charAt(3) == 'x') {
				metaData |= 0x20;
			}
			return Optional.ofNullable(findMove(from, to, promoTo));
		// 0-0 / 0-0-0
		} else if ((length == 2 && (charMove.equals("OO")||charMove.equals("00")))
				|| (length == 3 && (charMove.equals("O-O") || charMove.equals("0-0")))) {
			int kingSquare;
			if (toPlay == 0) {
				kingSquare = kingSquareFor(0);
				to = 6;
			} else {
				kingSquare = kingSquareFor(1);
				to = 62;
			}
			// The king targets the standard g-file square even in Chess960; its start square comes
			// from the board.
			return createMove(1, ChessData.Piece.KING, promoTo, kingSquare, to);
		} else if ((length == 3 && (charMove.equals("OOO")||charMove.equals("000")))
				|| (length == 5 && (charMove.equals("O-O-O") || charMove.equals("0-0-0")))) {
			int kingSquare;
			if (toPlay == 0) {
				kingSquare = kingSquareFor(0);
				to = 2;
			} else {
				kingSquare = kingSquareFor(1);
				to = 58;
			}
			return createMove(2, ChessData.Piece.KING, promoTo, kingSquare, to);
		} else if ((length == 2 && (charMove.equals("Z0")||charMove.equals("--")))) {
			// "Z0" and "--" give a default ChessMove as the null move.
			ChessMove mm = new ChessMove();
			return new Optional<ChessMove>(mm);
		} else {
			int kCount = 0;
			// isPieceLetter accepts only upper case, so a leading lowercase 'b' is read as a file,
			// as in "bxc3".
			boolean isPieceMove = isPieceLetter(charMove.charAt(0));
			int curIndex = 0;
			int curKnownFile = -1;
			int curKnownRank = -1;
			ChessData.Piece piecePiece = ChessData.Piece.PAWN;
			if (isPieceMove) {
				piecePiece = pieceFromChar(charMove.charAt(curIndex++));
				// count the file and rank characters after the piece letter
				while(curIndex < length) {
					if (isFileAt(charMove, curIndex) || isRankAt(charMove, curIndex)) {
						kCount++;
						curIndex++;
					} else if (charMove.charAt(curIndex) == 'x') {
						curIndex++;
					} else {
						break;
					}
				}
				// kCount is 2 for a bare destination, 3 when one disambiguating file or rank is
				// given, and 4 for a full origin square; an 'x' is skipped.
				if (kCount == 4) {
					curKnownFile = charMove.charAt(1) - 'a';
					curKnownRank = charMove.charAt(2) - '1';
					curIndex = 3;
				} else if (kCount == 3) {
					if (isFileAt(charMove, 1)) {
						curKnownFile = charMove.charAt(1) - 'a';
						curIndex = 2;
					} else if (isRankAt(charMove, 1)) {
						curKnownRank = charMove.charAt(1) - '1';
						curIndex = 2;
					} else {
						curIndex = 1;
					}
				} else {
					curIndex = 1;
				}
				if (charMove.charAt(curIndex) == 'x') {
					curIndex++;
				}
			} else if (isFileAt(charMove, 0) && 2 < length && charMove.charAt(1) == 'x') {
				// A pawn capture such as "exd5" fixes the origin file.
				piecePiece = ChessData.Piece.PAWN;
				curKnownFile = charMove.charAt(0) - 'a';
				curIndex = 2;
			} else if (isFileAt(charMove, 0) && 2 < length && length == 3 && isFileAt(charMove, 1) &&
					isRankAt(charMove, 2)) {
				// The three-letter form "ed5" gives the origin file, then the destination.
				piecePiece = ChessData.Piece.PAWN;
				curKnownFile = charMove.charAt(0) - 'a';
				curIndex = 1;
			} else {
				piecePiece = ChessData.Piece.PAWN;
				curIndex = 0;
			}
			if (isFileAt(charMove, curIndex)) {
				int targetFile = charMove.charAt(curIndex) - 'a';
				curIndex++;
				if (isRankAt(charMove, curIndex)) {
					int targetRank = charMove.charAt(curIndex) - '1';
					curIndex++;
					ChessData.Piece promoToPiece = ChessData.Piece.NONE;
					// Only pawn moves read a promotion, either as "=Q" or as a bare letter after
					// the destination.
					if (piecePiece == ChessData.Piece.PAWN && length > curIndex) {
						if (charMove.charAt(curIndex) == '=' && curIndex+2 <= charMove.length() && isPromotionLetter(charMove.charAt(curIndex+1))) {
							promoToPiece = pieceFromChar(charMove.charAt(curIndex+1));
						} else if (curIndex+1 <= charMove.length() && isPromotionLetter(charMove.charAt(curIndex))) {
							promoToPiece = pieceFromChar(charMove.charAt(curIndex));
						}
					}
					to = ChessAttackTables.squareIndex(targetFile, targetRank);
					// Castling is stripped below so a king move written in SAN never resolves to
					// castling.
					List<ChessMove> candidates = legalMoves();

					// remove castling possibilities
					ListIterator<ChessMove> it = candidates.listIterator();
					while(it.hasNext()) {
						ChessMove cm = it.next();
						if (cm.isCastling()) {
							it.remove();
						}
					}
					int cSize = candidates.size();
					List<ChessMove> answers = new ArrayList<ChessMove>();
					for(int index = 0; index < cSize; index++) {
						// piece type, destination and promotion piece must match
						if (candidates.get(index).getPiece() == piecePiece) {
							if (candidates.get(index).getTo() == to) {
								// With no promotion letter every promotion choice matches, so a
								// promoting pawn move written without one has four answers and
								// returns empty.
								if (promoToPiece == ChessData.Piece.NONE || (!(candidates.get(index).getPromotion() == ChessData.Piece.NONE) && candidates.get(index).getPromotion() == promoToPiece)) {
									if (curKnownFile == -1 && curKnownRank == -1) {
										// no disambiguation given
										answers.add(candidates.get(index));
									} else if (curKnownFile == -1) {
										// rank specified, check it
										if ((candidates.get(index).getFrom() >> 3) == curKnownRank) {
											answers.add(candidates.get(index));
										}
									} else if (curKnownRank == -1) {
										// file specified, check it
										if ((candidates.get(index).getFrom() & 7) == curKnownFile) {
											answers.add(candidates.get(index));
										}
									} else {
										if (candidates.get(index).getFrom() == ChessAttackTables.squareIndex(curKnownFile, curKnownRank)) {
											answers.add(candidates.get(index));
										}
									}
								}
							}
						}
					}
					// Ambiguous or unmatched text returns empty.
					if (answers.size() == 1) {
						// exactly one legal move fits
						ChessMove cm = answers.get(0);
						return createMove(cm.getFlags(), cm.getPiece(), cm.getPromotion(), cm.getFrom(), cm.getTo());
					}
				}
			}
		}
		return Optional.EMPTY;
	}

	/*
	 * Counts the pieces of the given color on ranks 1 to 4.
	 */
	public final int countLowPieces(int color) {
		// The low 32 bits are squares 0 to 31, ranks 1 to 4.
		return Long.bitCount(m_pieces[color][0] & 0xffff_ffffL);
	}

	/*
	 * Counts the pieces of the given color on ranks 5 to 8.
	 */
	public final int countHighPieces(int color) {
		return Long.bitCount(m_pieces[color][0] & 0xffff_ffff_0000_0000L);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ChessPosition that = (ChessPosition) o;
		// Counters, chess960 and the bitboards are not compared; hashCode uses the same fields so
		// the two stay consistent.
		return wKCastleFlag == that.wKCastleFlag && wQCastleFlag == that.wQCastleFlag && bKCastleFlag == that.bKCastleFlag
				&& bQCastleFlag == that.bQCastleFlag && toPlay == that.toPlay && enPassant == that.enPassant && Arrays.equals(m_board, that.m_board);
	}

	/*
	 * Tells all moves of pieces that attack the given square (regardless of legality).
	 * @param int to : the square number, 0-63, to test
	 * @param boolean altColour : false to consider the pieces of the opponent of the player to move,
	 *                            true to consider the pieces of the player to move
	 * @return List<ChessMove> : a list of ChessMove objects representing all attacking moves
	 */
	public final ArrayList<ChessMove> movesToSquare(int to, boolean altColour) {
		ArrayList<ChessMove> moves = new ArrayList<ChessMove>();
		int color = toPlay;
		int attacker;
		if (altColour) {
			attacker = toPlay;
			color ^= 1;
		} else {
			attacker = toPlay ^ 1;
		}

		// a piece of the defending color on the square makes this a capture (of the king if it is one)
		int attackedPiece = m_board[to];
		int flags;
		if ((attackedPiece & 7) != 0 && ((attackedPiece >> 7) & 1) == color) {
			// 64 marks a capture of a king (the bit createMove uses as a check flag) and 32 a
			// plain capture. An empty square or one of the attacker's own color gives 0.
			flags = (attackedPiece & 7) == 6 ? 64 : 32;
		} else {
			flags = 0;
		}
		long[][] between = attackTables.betweenSquares;
		// Pawn attacks are symmetric: the squares a defending pawn on `to` would attack are the
		// squares from which an attacking pawn hits `to`. For white's king on e4, pawnAttacks[0]
		// gives d5 and f5.
		long pieces = attackTables.pawnAttacks[color][to] & m_pieces[attacker][1];
		long bit = 0L;
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, bit);
			pieces = next.remaining;
			bit = next.bit;
			moves.add(new ChessMove(flags, ChessData.Piece.PAWN, next.square, to));
		}
		pieces = attackTables.knightAttacks[to] & m_pieces[attacker][3];
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, bit);
			pieces = next.remaining;
			bit = next.bit;
			moves.add(new ChessMove(flags, ChessData.Piece.KNIGHT, next.square, to));
		}
		if ((attackTables.kingAttacks[to] & m_pieces[attacker][6]) != 0) {
			int from = BitScanner.lowestSquare(m_pieces[attacker][6]);
			moves.add(new ChessMove(flags, ChessData.Piece.KNIGHT, from, to));
		}
		pieces = attackTables.rookRays[to] & (m_pieces[attacker][5] | m_pieces[attacker][2]);
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, bit);
			int from = next.square;
			pieces = next.remaining;
			// the path must be free
			if ((between[to][from] & (m_pieces[0][0] | m_pieces[1][0])) == 0) {
				moves.add(new ChessMove(flags, ChessData.Piece.values()[m_board[from] & 7], from, to));
			}
		}
		pieces = attackTables.bishopRays[to] & (m_pieces[attacker][5] | m_pieces[attacker][4]);
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, bit);
			int from = next.square;
			pieces = next.remaining;
			// the path must be free
			if ((between[to][from] & (m_pieces[0][0] | m_pieces[1][0])) == 0) {
				moves.add(new ChessMove(flags, ChessData.Piece.values()[m_board[from] & 7], from, to));
			}
		}
		return moves;
	}

	/*
	 * Returns all legal moves of the player to move.
	 * @return List<ChessMove> : a list of ChessMove objects representing all legal moves
	 */
	public final ArrayList<ChessMove> legalMoves() {
		// A position in check takes the first branch and returns; the code after it handles
		// positions without check.
		int checks = movesToSquare(BitScanner.lowestSquare(m_pieces[toPlay][6]), false).size();
		ChessAttackTables tables = attackTables;
		if (checks > 0) {
			ArrayList<ChessMove> r = new ArrayList<ChessMove>();
			int color = toPlay;
			int enemyColor = color ^ 1;
			int kingSquare = BitScanner.lowestSquare(m_pieces[color][6]);
			long curBit = 1L << kingSquare;
			long[][] between = tables.betweenSquares;
			// king escapes
			long escapes = tables.kingAttacks[kingSquare] & ~m_pieces[color][0];
			long targetBit = 0L;
			while (escapes != 0L) {
				SquareBits next = BitScanner.popLowestBit(escapes, targetBit);
				escapes = next.remaining;
				targetBit = next.bit;
				int escapeSquare = next.square;
				// The king's own square counts as empty here, so it cannot retreat along the
				// checking line.
				if (isAttacked(escapeSquare, curBit)) {
					continue;
				}
				if ((m_pieces[enemyColor][0] & targetBit) != 0L) {
					r.add(new ChessMove(32, ChessData.Piece.KING, kingSquare, escapeSquare));
				} else {
					r.add(new ChessMove(kingSquare, escapeSquare, ChessData.Piece.KING));
				}
			}
			// With two checkers only king moves are possible, so nothing else is generated.
			if (checks <= 1) {
				// find pinned pieces and pawns that may not capture en passant
				long attacker = tables.rookRays[kingSquare] & (m_pieces[enemyColor][5] | m_pieces[enemyColor][2]);
				long attackerBit = 0L;
				long pinned = 0L;
				long enPassantDisallowed = 0L;
				while (attacker != 0L) {
					SquareBits next = BitScanner.popLowestBit(attacker, attackerBit);
					attacker = next.remaining;
					attackerBit = next.bit;
					int i1 = next.square;
					long path = between[kingSquare][i1];
					long bb1 = path & m_pieces[color][0];
					long bb2 = path & m_pieces[enemyColor][0];
					// If a rook or queen on the fifth rank (for white) has exactly one own and one
					// enemy pawn between it and the king, capturing en passant would clear both
					// from that rank. That own pawn is therefore barred from capturing en passant.
					if (bb1 != 0L && bb2 != 0L) {
						if (hasEnPassant() && i1 >> 3 == (color == 0 ? 4 : 3) && Long.bitCount(bb1) == 1
								&& Long.bitCount(bb2) == 1 && Long.bitCount(bb1 & m_pieces[color][1]) == 1
								&& Long.bitCount(bb2 & m_pieces[enemyColor][1]) == 1) {
							int bb1i = BitScanner.lowestSquare(bb1) & 7;
							int bb2i = BitScanner.lowestSquare(bb2) & 7;
							if (bb2i == (enPassant & 7) && Math.abs(bb1i - bb2i) == 1) {
								enPassantDisallowed |= bb1;
							}
						}
					} else if (bb1 != 0L && Long.bitCount(bb1) == 1) {
						// A single own piece with no enemy piece in between is pinned.
						pinned |= bb1;
					}
				}
				attacker = tables.bishopRays[kingSquare] & (m_pieces[enemyColor][5] | m_pieces[enemyColor][4]);
				while (attacker != 0L) {
					SquareBits next = BitScanner.popLowestBit(attacker, attackerBit);
					attacker = next.remaining;
					attackerBit = next.bit;
					long path = between[kingSquare][next.square];
					if ((path & m_pieces[enemyColor][0]) == 0L) {
						long bb1 = path & m_pieces[color][0];
						if (bb1 != 0L && Long.bitCount(bb1) == 1) {
							pinned |= bb1;
						}
					}
				}
				// Pinned pieces are skipped entirely, because a piece that must stay on its pin
				// line cannot block or capture a checker on another line.
				long notPinned = ~pinned;
				ArrayList<ChessMove> checkerList = movesToSquare(kingSquare, false);
				if (checkerList.size() != 1) {
					Logger2.error("Number of attackers was not 1!");
					return null;
				}
				// squares where the check can be blocked; none for a knight or pawn checker
				long blockSquares;
				boolean captureOnly;
				if (checkerList.get(0).isSlidingPiece()) {
					// A sliding checker can be blocked on any square strictly between king and
					// checker; knight and pawn checks can only be captured.
					blockSquares = between[kingSquare][checkerList.get(0).getFrom()];
					captureOnly = false;
				} else {
					blockSquares = 0L;
					captureOnly = true;
				}
				long checkerBit = 1L << checkerList.get(0).getFrom();
				long allPieces = m_pieces[0][0] | m_pieces[1][0];
				long pawns = m_pieces[color][1] & notPinned;
				while (pawns != 0L) {
					SquareBits next = BitScanner.popLowestBit(pawns, curBit);
					pawns = next.remaining;
					curBit = next.bit;
					int from = next.square;
					if (!captureOnly) {
						long ahead;
						int to;
						if (color == 0) {
							to = from + 8;
							ahead = curBit << 8;
						} else {
							to = from - 8;
							ahead = curBit >> 8;
						}
						long occupied = m_pieces[0][0] | m_pieces[1][0];
						if ((occupied & ahead) == 0L) {
							if ((ahead & blockSquares) != 0L) {
								if ((ahead & tables.promotionRanks) != 0L) {
									r.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, to));
									r.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, to));
									r.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, to));
									r.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, to));
								} else {
									r.add(new ChessMove(0, ChessData.Piece.PAWN, from, to));
								}
							} else if ((curBit & tables.pawnStartRanks) != 0L) {
								// A double step is tried only when the single step is not itself a
								// block; the square passed over was found empty above.
								int to2;
								long ahead2;
								if (color == 0) {
									to2 = from + 16;
									ahead2 = curBit << 16;
								} else {
									to2 = from - 16;
									ahead2 = curBit >> 16;
								}
								if ((occupied & ahead2) == 0L && (ahead2 & blockSquares) != 0L) {
									r.add(new ChessMove(4, ChessData.Piece.PAWN, from, to2));
								}
							}
						}
					}
					// A pawn may capture the checker, promoting when the checker stands on the
					// last rank.
					targetBit = tables.pawnAttacks[color][from] & checkerBit;
					if (targetBit != 0L) {
						int to = BitScanner.lowestSquare(targetBit);
						if ((targetBit & tables.promotionRanks) != 0L) {
							r.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, to));
							r.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, to));
							r.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, to));
							r.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, to));
						} else {
							r.add(new ChessMove(32, ChessData.Piece.PAWN, from, to));
						}
					}
					if (hasEnPassant() && (curBit & enPassantDisallowed) == 0L) {
						// En passant in check is generated only when the checker is the pawn that
						// just made a double step; the capturing pawn lands one rank beyond it.
						targetBit = tables.enPassantAttacks[color][from] & checkerBit & tables.fileMasks[enPassant & 7];
						if (targetBit != 0L) {
							int to = BitScanner.lowestSquare(targetBit);
							if (color == 0) {
								to += 8;
							} else {
								to -= 8;
							}
							r.add(new ChessMove(40, ChessData.Piece.PAWN, from, to));
						}
					}
				}
				// Knights and sliders may move only to block squares or onto the checker's square.
				long destinations = blockSquares | checkerBit;
				long knights = m_pieces[color][3] & notPinned;
				while (knights != 0L) {
					SquareBits next = BitScanner.popLowestBit(knights, curBit);
					knights = next.remaining;
					curBit = next.bit;
					int from = next.square;
					long jumps = tables.knightAttacks[from] & destinations;
					while (jumps != 0L) {
						SquareBits jump = BitScanner.popLowestBit(jumps, targetBit);
						jumps = jump.remaining;
						targetBit = jump.bit;
						int to = jump.square;
						if ((targetBit & checkerBit) != 0L) {
							r.add(new ChessMove(32, ChessData.Piece.KNIGHT, from, to));
						} else if (!captureOnly) {
							r.add(new ChessMove(from, to, ChessData.Piece.KNIGHT));
						}
					}
				}
				// rooks and queens
				long sliders = (m_pieces[color][2] | m_pieces[color][5]) & notPinned;
				while (sliders != 0L) {
					SquareBits next = BitScanner.popLowestBit(sliders, curBit);
					sliders = next.remaining;
					curBit = next.bit;
					int from = next.square;
					long targets = tables.rookAttacks(from, allPieces) & destinations;
					while (targets != 0L) {
						SquareBits target = BitScanner.popLowestBit(targets, targetBit);
						targets = target.remaining;
						targetBit = target.bit;
						int to = target.square;
						if ((targetBit & checkerBit) != 0L) {
							r.add(new ChessMove(32, ChessData.Piece.values()[m_board[from] & 7], from, to));
						} else if (!captureOnly) {
							r.add(new ChessMove(from, to, ChessData.Piece.values()[m_board[from] & 7]));
						}
					}
				}
				// bishops and queens
				sliders = (m_pieces[color][4] | m_pieces[color][5]) & notPinned;
				while (sliders != 0L) {
					SquareBits next = BitScanner.popLowestBit(sliders, curBit);
					sliders = next.remaining;
					curBit = next.bit;
					int from = next.square;
					long targets = tables.bishopAttacks(from, allPieces) & destinations;
					while (targets != 0L) {
						SquareBits target = BitScanner.popLowestBit(targets, targetBit);
						targets = target.remaining;
						targetBit = target.bit;
						int to = target.square;
						if ((targetBit & checkerBit) != 0L) {
							r.add(new ChessMove(32, ChessData.Piece.values()[m_board[from] & 7], from, to));
						} else if (!captureOnly) {
							r.add(new ChessMove(from, to, ChessData.Piece.values()[m_board[from] & 7]));
						}
					}
				}
			}
			return r;
		}
		ArrayList<ChessMove> pseudolegal = new ArrayList<ChessMove>();
		int color = toPlay;
		int enemyColor = color ^ 1;
		// step can be either +8 or -8 depending on current color (to move), +8 for white, -8 for black
		int step = (color == 0 ? 8 : -8);
		// moves of pinned pieces; flag 2048 marks pieces that may still move along the pin line
		ArrayList<ChessMove> pinnedMoves = new ArrayList<ChessMove>();
		// rank of the pawn that may be captured en passant, by color of the player to move
		int[] enPassantRanks = {5, 2};
		int kingLocation = BitScanner.lowestSquare(m_pieces[color][6]);
		long[][] between = tables.betweenSquares;
		int[][] directions = tables.directions;
		long attackers = tables.rookRays[kingLocation] & (m_pieces[enemyColor][5] | m_pieces[enemyColor][2]);
		long enPassantDisallowed = 0L;
		long attackerBit = 0L;
		while (attackers != 0L) {
			SquareBits next = BitScanner.popLowestBit(attackers, attackerBit);
			attackers = next.remaining;
			attackerBit = next.bit;
			int i = next.square;
			long path = between[kingLocation][i];
			long mine = path & m_pieces[color][0];
			long enemy = path & m_pieces[enemyColor][0];
			if (mine != 0L && enemy != 0L) {
				if (hasEnPassant() && i >> 3 == (color == 0 ? 4 : 3) && Long.bitCount(mine) == 1 && Long.bitCount(enemy) == 1
						&& Long.bitCount(mine & m_pieces[color][1]) == 1
						&& Long.bitCount(enemy & m_pieces[enemyColor][1]) == 1) {
					// capturing en passant would remove both pawns from the line to the king
					int bb1i = BitScanner.lowestSquare(mine) & 7;
					int bb2i = BitScanner.lowestSquare(enemy) & 7;
					if (bb2i == (enPassant & 7) && Math.abs(bb1i - bb2i) == 1) {
						enPassantDisallowed |= mine;
					}
				}
			} else if (mine != 0L && Long.bitCount(mine) == 1) {
				int pinnedSquare = BitScanner.lowestSquare(mine);
				ChessData.Piece pinnedPiece = ChessData.Piece.values()[m_board[pinnedSquare] & 7];
				// On a file or rank pin, queens and rooks may slide along it. A pawn may move only
				// when pinned on its own file with the square ahead empty.
				boolean alongPin = pinnedPiece == ChessData.Piece.QUEEN || pinnedPiece == ChessData.Piece.ROOK
						|| (pinnedPiece == ChessData.Piece.PAWN && Math.abs(directions[pinnedSquare][i]) == 8
						&& m_board[pinnedSquare + step] == 0);
				// The move's destination holds the pinner's square, which the generation below
				// walks toward.
				pinnedMoves.add(new ChessMove(alongPin ? 2048 : 0, pinnedPiece, pinnedSquare, i));
			}
		}
		attackers = tables.bishopRays[kingLocation] & (m_pieces[enemyColor][5] | m_pieces[enemyColor][4]);
		while (attackers != 0L) {
			SquareBits next = BitScanner.popLowestBit(attackers, attackerBit);
			attackers = next.remaining;
			attackerBit = next.bit;
			int i = next.square;
			long path = between[kingLocation][i];
			// A diagonal with any enemy piece between is not a pin, and neither is one with two or
			// more own pieces between.
			if ((path & m_pieces[enemyColor][0]) == 0L) {
				long mine = path & m_pieces[color][0];
				if (mine != 0L && Long.bitCount(mine) == 1) {
					int pinnedSquare = BitScanner.lowestSquare(mine);
					ChessData.Piece pinnedPiece = ChessData.Piece.values()[m_board[pinnedSquare] & 7];
					boolean alongPin;
					if (pinnedPiece == ChessData.Piece.QUEEN || pinnedPiece == ChessData.Piece.BISHOP) {
						alongPin = true;
					} else if (pinnedPiece == ChessData.Piece.PAWN) {
						// A diagonally pinned pawn may move only toward the pinner along a forward
						// diagonal: |direction - step| == 1 allows 7 or 9 for white and -7 or -9
						// for black. The next square must be the pinner itself or the en-passant
						// target, and enPassantRanks[color] gives that target's rank index (5 for
						// white, 2 for black).
						int direction = directions[pinnedSquare][i];
						int target = pinnedSquare + direction;
						alongPin = Math.abs(direction - step) == 1 && (target == i
								|| hasEnPassant() && target == ChessAttackTables.squareIndex(enPassant & 7, enPassantRanks[color]));
					} else {
						alongPin = false;
					}
					pinnedMoves.add(new ChessMove(alongPin ? 2048 : 0, pinnedPiece, pinnedSquare, i));
				}
			}
		}
		// moves of pinned pieces along the pin line
		long pinnedPieces = 0L;
		long curBit = 0L;
		long targetBit = 0L;
		for (ChessMove pin : pinnedMoves) {
			int from = pin.getFrom();
			curBit = 1L << from;
			// Every pinned piece is left out of the normal generation below, whether or not it can
			// move along its pin.
			pinnedPieces |= curBit;
			if (!pin.canMoveAlongPin()) {
				continue;
			}
			ChessData.Piece pinnedPiece = pin.getPiece();
			int pinner = pin.getTo();
			int direction = directions[from][pinner];
			if (pinnedPiece != ChessData.Piece.ROOK && pinnedPiece != ChessData.Piece.BISHOP && pinnedPiece != ChessData.Piece.QUEEN) {
				if (Math.abs(direction) == 8) {
					int to = from + step;
					targetBit = 1L << to;
					if ((targetBit & tables.promotionRanks) != 0L) {
						pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, to));
						pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, to));
						pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, to));
						pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, to));
					} else {
						pseudolegal.add(new ChessMove(0, ChessData.Piece.PAWN, from, to));
						// The double step needs only to2 to be empty; the first square was checked
						// when alongPin was set.
						if ((curBit & tables.pawnStartRanks) != 0L) {
							int to2 = to + step;
							if (m_board[to2] == 0) {
								pseudolegal.add(new ChessMove(4, ChessData.Piece.PAWN, from, to2));
							}
						}
					}
				} else {
					int to = from + direction;
					targetBit = 1L << to;
					// A diagonal step onto the promotion rank can only capture the pinner (48 = 32
					// | 16). An empty target can only be the en-passant square (40 = 32 | 8); any
					// other target is the pinner, captured.
					if ((targetBit & tables.promotionRanks) != 0L) {
						pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, to));
						pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, to));
						pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, to));
						pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, to));
					} else if (m_board[to] == 0) {
						pseudolegal.add(new ChessMove(40, ChessData.Piece.PAWN, from, to));
					} else {
						pseudolegal.add(new ChessMove(32, ChessData.Piece.PAWN, from, to));
					}
				}
			} else {
				// toward the pinning piece, capturing it
				int to = from;
				// Every square between a pinned slider and its pinner is empty. So each step is a
				// quiet move up to the capture on the pinner's square; the walk then returns
				// toward the king, stopping before it.
				do {
					to += direction;
					pseudolegal.add(new ChessMove(to == pinner ? 32 : 0, pinnedPiece, from, to));
				} while (to != pinner);
				// and back toward the king
				int ownKing = BitScanner.lowestSquare(m_pieces[color][6]);
				int back = -direction;
				for (int sq = from + back; sq != ownKing; sq += back) {
					pseudolegal.add(new ChessMove(from, sq, pinnedPiece));
				}
			}
		}
		long notPinned = ~pinnedPieces;
		long all_pieces = m_pieces[0][0] | m_pieces[1][0];
		// pawns
		long pieces_p = m_pieces[color][1] & notPinned;
		while (pieces_p != 0L) {
			SquareBits next = BitScanner.popLowestBit(pieces_p, curBit);
			pieces_p = next.remaining;
			curBit = next.bit;
			int from = next.square;
			int to;
			if (color == 0) {
				to = from + 8;
				targetBit = curBit << 8;
			} else {
				to = from - 8;
				targetBit = curBit >> 8;
			}
			if ((targetBit & (m_pieces[0][0] | m_pieces[1][0])) == 0L) {
				if ((targetBit & tables.promotionRanks) != 0L) {
					pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, to));
					pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, to));
					pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, to));
					pseudolegal.add(new ChessMove(16, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, to));
				} else {
					pseudolegal.add(new ChessMove(0, ChessData.Piece.PAWN, from, to));
					if ((curBit & tables.pawnStartRanks) != 0L) {
						int to2;
						if (color == 0) {
							to2 = from + 16;
							targetBit = curBit << 16;
						} else {
							to2 = from - 16;
							targetBit = curBit >> 16;
						}
						if (((m_pieces[0][0] | m_pieces[1][0]) & targetBit) == 0L) {
							pseudolegal.add(new ChessMove(4, ChessData.Piece.PAWN, from, to2));
						}
					}
				}
			}
			long captures = tables.pawnAttacks[color][from] & m_pieces[enemyColor][0];
			while (captures != 0L) {
				SquareBits capture = BitScanner.popLowestBit(captures, targetBit);
				captures = capture.remaining;
				targetBit = capture.bit;
				int captureSquare = capture.square;
				if ((tables.promotionRanks & targetBit) != 0L) {
					pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.QUEEN, from, captureSquare));
					pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.ROOK, from, captureSquare));
					pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.KNIGHT, from, captureSquare));
					pseudolegal.add(new ChessMove(48, ChessData.Piece.PAWN, ChessData.Piece.BISHOP, from, captureSquare));
				} else {
					pseudolegal.add(new ChessMove(32, ChessData.Piece.PAWN, from, captureSquare));
				}
			}
			if (hasEnPassant() && (curBit & enPassantDisallowed) == 0L) {
				// The enemy pawn must stand beside this pawn on the en-passant file; the landing
				// square is one rank beyond it.
				long enPassantPawn = tables.enPassantAttacks[color][from] & m_pieces[enemyColor][1] & tables.fileMasks[enPassant & 7];
				if (enPassantPawn != 0L) {
					int to2 = BitScanner.lowestSquare(enPassantPawn);
					if (color == 0) {
						to2 += 8;
					} else {
						to2 -= 8;
					}
					pseudolegal.add(new ChessMove(40, ChessData.Piece.PAWN, from, to2));
				}
			}
		}
		// knights
		pieces_p = m_pieces[color][3] & notPinned;
		while (pieces_p != 0L) {
			SquareBits next = BitScanner.popLowestBit(pieces_p, curBit);
			pieces_p = next.remaining;
			curBit = next.bit;
			int from = next.square;
			long targets = ~m_pieces[color][0] & tables.knightAttacks[from];
			while (targets != 0L) {
				SquareBits target = BitScanner.popLowestBit(targets, targetBit);
				targets = target.remaining;
				targetBit = target.bit;
				if ((m_pieces[enemyColor][0] & targetBit) != 0L) {
					pseudolegal.add(new ChessMove(32, ChessData.Piece.KNIGHT, from, target.square));
				} else {
					pseudolegal.add(new ChessMove(from, target.square, ChessData.Piece.KNIGHT));
				}
			}
		}
		// rooks and queens
		pieces_p = (m_pieces[color][2] | m_pieces[color][5]) & notPinned;
		while (pieces_p != 0L) {
			SquareBits next = BitScanner.popLowestBit(pieces_p, curBit);
			pieces_p = next.remaining;
			curBit = next.bit;
			int from = next.square;
			long targets = ~m_pieces[color][0] & tables.rookAttacks(from, all_pieces);
			while (targets != 0L) {
				SquareBits target = BitScanner.popLowestBit(targets, targetBit);
				targets = target.remaining;
				targetBit = target.bit;
				if ((m_pieces[enemyColor][0] & targetBit) != 0L) {
					pseudolegal.add(new ChessMove(32, ChessData.Piece.values()[m_board[from] & 7], from, target.square));
				} else {
					pseudolegal.add(new ChessMove(from, target.square, ChessData.Piece.values()[m_board[from] & 7]));
				}
			}
		}
		// bishops and queens
		pieces_p = (m_pieces[color][4] | m_pieces[color][5]) & notPinned;
		while (pieces_p != 0L) {
			SquareBits next = BitScanner.popLowestBit(pieces_p, curBit);
			pieces_p = next.remaining;
			curBit = next.bit;
			int from = next.square;
			long targets = ~m_pieces[color][0] & tables.bishopAttacks(from, all_pieces);
			while (targets != 0L) {
				SquareBits target = BitScanner.popLowestBit(targets, targetBit);
				targets = target.remaining;
				targetBit = target.bit;
				if ((m_pieces[enemyColor][0] & targetBit) != 0L) {
					pseudolegal.add(new ChessMove(32, ChessData.Piece.values()[m_board[from] & 7], from, target.square));
				} else {
					pseudolegal.add(new ChessMove(from, target.square, ChessData.Piece.values()[m_board[from] & 7]));
				}
			}
		}
		// king
		int src = BitScanner.lowestSquare(m_pieces[color][6]);
		long kingBit = 1L << src;
		long kingTargets = tables.kingAttacks[src] & ~m_pieces[color][0];
		while (kingTargets != 0L) {
			SquareBits next = BitScanner.popLowestBit(kingTargets, targetBit);
			kingTargets = next.remaining;
			targetBit = next.bit;
			int dst = next.square;
			// King moves into attacked squares are dropped; kingBit is ignored so sliders see
			// through the king's current square.
			if (isAttacked(dst, kingBit)) {
				continue;
			}
			if ((m_pieces[enemyColor][0] & targetBit) != 0L) {
				pseudolegal.add(new ChessMove(32, ChessData.Piece.KING, src, dst));
				continue;
			}
			pseudolegal.add(new ChessMove(src, dst, ChessData.Piece.KING));
		}
		// Castling is tried only while the side's flag is set; castlingMove checks attacked and
		// occupied squares.
		if (color == 0) {
			src = kingSquareFor(0);
			if (wKCastleFlag != '-') {
				Optional<ChessMove> castleRight = castlingMove(1, kingBit, all_pieces, src, 6, kingsideRookSquareFor(color), 5);
				if (castleRight.isPresent()) {
					pseudolegal.add(castleRight.get());
				}
			}
			if (wQCastleFlag != '-') {
				Optional<ChessMove> castleRight = castlingMove(2, kingBit, all_pieces, src, 2, queensideRookSquareFor(color), 3);
				if (castleRight.isPresent()) {
					pseudolegal.add(castleRight.get());
					return pseudolegal;
				}
			}
		} else {
			src = kingSquareFor(1);
			if (bKCastleFlag != '-') {
				Optional<ChessMove> castleRight = castlingMove(1, kingBit, all_pieces, src, 62, kingsideRookSquareFor(color), 61);
				if (castleRight.isPresent()) {
					pseudolegal.add(castleRight.get());
				}
			}
			if (bQCastleFlag != '-') {
				Optional<ChessMove> castleRight = castlingMove(2, kingBit, all_pieces, src, 58, queensideRookSquareFor(color), 59);
				if (castleRight.isPresent()) {
					pseudolegal.add(castleRight.get());
				}
			}
		}
		return pseudolegal;
	}

	/*
	 * Returns packed board array.
	 * @return int[] : packed position.
	 */
	public final int[] packedBoard() {
		return packBoard(m_board);
	}

	/*
	 * Tells if the given square is attacked by the opponent of the player to move.
	 * @param squareNum - square number 0-63 to test
	 * @param bit - squares treated as empty when tracing sliding attacks (usually the king of the player to move)
	 * @return boolean : true if this square is attacked
	 */
	public final boolean isAttacked(int squareNum, long bit) {
		// Pawn and knight lookups start from the target square, using the defender's own pawn
		// pattern, as in movesToSquare.
		int color = toPlay;
		int attacker = toPlay ^ 1;
		// detect pawn attacks
		if ((attackTables.pawnAttacks[color][squareNum] & m_pieces[attacker][1]) != 0) {
			return true;
		}
		// detect knight attacks
		if ((attackTables.knightAttacks[squareNum] & m_pieces[attacker][3]) != 0) {
			return true;
		}
		// detect King attacks
		if ((attackTables.kingAttacks[squareNum] & m_pieces[attacker][6]) != 0) {
			return true;
		}
		long pieces_occ = m_pieces[0][0] | m_pieces[1][0];
		// Leaving bit out of the occupancy lets a slider's attack pass through that square.
		// Callers pass the king's own bit, so a king stepping back along a checking line is still
		// seen as attacked.
		long pieces_del = pieces_occ & ~bit;
		// look for orthogonal attackers
		long pieces = attackTables.rookRays[squareNum] & (m_pieces[attacker][5] | m_pieces[attacker][2]);
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, 0L);
			int rookOrQueenSquare = next.square;
			pieces = next.remaining;
			// betweenSquares excludes both ends, so a piece standing on squareNum never blocks.
			if ((attackTables.betweenSquares[squareNum][rookOrQueenSquare] & pieces_del) == 0) {
				return true;
			}
		}
		// look for diagonal attackers
		pieces = attackTables.bishopRays[squareNum] & (m_pieces[attacker][4] | m_pieces[attacker][5]);
		while(pieces != 0) {
			SquareBits next = BitScanner.popLowestBit(pieces, 0L);
			int bishopOrQueenSquare = next.square;
			pieces = next.remaining;
			if ((attackTables.betweenSquares[squareNum][bishopOrQueenSquare] & pieces_del) == 0) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Tells if black queenside castle-right is set.
	 * @return boolean : true if set, else false.
	 */
	public final boolean canBlackCastleQueenside() {
		return (bQCastleFlag != '-');
	}

	/*
	 * Sets the m_board state.
	 * @param board : the board state to be set
	 */
	public final void setBoard(int[] board) {
		if (board.length == 64) {
			this.m_board = board.clone();
		}
	}

	/*
	 * Returns the hashCode of a ChessPosition object.
	 * @return int hashCode
	 */
	@Override
	public final int hashCode() {
		// This must cover the same fields as equals.
		int result = Objects.hash(wKCastleFlag, wQCastleFlag, bKCastleFlag, bQCastleFlag, toPlay, enPassant);
		result = 31 * result + Arrays.hashCode(m_board);
		return result;
	}

	/*
	 * Tells if black kingside castle-right is set.
	 * @return boolean : true if set, else false.
	 */
	public final boolean canBlackCastleKingside() {
		return (bKCastleFlag != '-');
	}

	/*
	 * Sets the en-passant square value.
	 * @param enP : the en-passant square to be set.
	 */
	public final void setEnPassant(int enP) {
		enPassant = enP;
	}

	/*
	 * Tells if white queenside castle-right is set.
	 * @return boolean : true if set, else false.
	 */
	public final boolean canWhiteCastleQueenside() {
		return (wQCastleFlag != '-');
	}

	/*
	 * Adds the given squares to the bitboards of a piece type and color.
	 * @param color : the color of the piece
	 * @param piece : the piece type
	 * @param sq : the square bits to add
	 */
	public final void addPiece(int color, int piece, long sq) {
		m_pieces[color][piece] |= sq;
		m_pieces[color][0] |= sq;
	}

	/*
	 * tells if white kingside castle-right is set.
	 * @return boolean : true if set, else false.
	 */
	public final boolean canWhiteCastleKingside() {
		return (wKCastleFlag != '-');
	}

	/*
	 * Sets full move number and updates the parameters.
	 * @param fm : the full move number
	 */
	public final void setFullmoveNumber(int fm) {
		fullmoveNumber = fm;
		updateParameters();
	}

	/*
	 * Creates a completely clean board (clears whose move it is too.)
	 */
	public final void clearBoard() {
		wKCastleFlag = '-';
		wQCastleFlag = '-';
		bKCastleFlag = '-';
		bQCastleFlag = '-';
		enPassant = -1;
		updateParameters();
		toPlay = 0;
		// removePiece on an empty square only clears that square's bit from white's union
		// bitboard.
		for(int index = 0; index < 64; index++) {
			removePiece(index);
		}
		halfmoveClock = 0;
		// This gives 0, the count for white to move; chess960 is left unchanged.
		fullmoveNumber = 1 - (toPlay == 1 ? 0 : 1);
		updateParameters();
	}

	/*
	 * Moves the castling rook to its target square.
	 * @param color : the color of the side
	 * @param kingTarget : the square where the king lands
	 * @param rookSquare : the current position of the rook
	 * @param rookTarget : the square where the rook lands
	 */
	public final void moveCastleRook(int color, int kingTarget, int rookSquare, int rookTarget) {
		// in 960 the king may land on the rook's square
		if (!chess960 || rookSquare != kingTarget) {
			long rookBit = (long)1 << rookSquare;
			if (rookSquare < 0 || rookSquare > 63) {
				Logger2.warn("Invalid piece state at " + toFen());
				return;
			}
			long[] pieces = m_pieces[color];
			if ((pieces[2] & rookBit) == 0 || (rookBit & pieces[0]) == 0 || m_board[rookSquare] != ChessAttackTables.packIndex(2, color)) {
				Logger2.warn("Invalid piece state at " + toFen());
				return;
			}
		}
		// A Chess960 rook that already stands on its target stays where it is.
		if (rookSquare != rookTarget) {
			removePieceBits(color, 2, ~((long)1 << rookSquare));
			addPiece(color, 2, ((long)1 << rookTarget));
			m_board[rookTarget] = ChessAttackTables.packIndex(2, color);
			// When the rook started on the king's target, that square is left for the king, which
			// makeMove writes next.
			if (!chess960 || rookSquare != kingTarget) {
				m_board[rookSquare] = 0;
			}
		}
	}

	/*
	 * Removes a piece from the position, given its square coordinate
	 * @param square : the square's coordinate, 0-63
	 */
	public final void removePiece(int sq) {
		int piece = m_board[sq];
		removePieceBits(piece >> 7 & 1, piece & 7, ~((long)1 << sq));
		m_board[sq] = 0;
	}

	/*
	 * Sets a piece on a square, given its square coordinate and packed piece code.
	 * @param square : the square's coordinate, 0-63
	 * @param pieceCode : a given color - piece type assignment
	 */
	public final void setSquare(int sq, int pieceCode) {
		if (sq >= 0 && sq < 64) {
			// Removing first keeps bitboards and board codes in step when a square is overwritten.
			removePiece(sq);
			if (pieceCode != 0) {
				// pieceCode keeps color in bit 7 and type in the low three bits.
				int i = (pieceCode >> 7) & 1;
				int j = (pieceCode) & 7;
				long k = (long)1 << sq;
				addPiece(i, j, k);
				m_board[sq] = ChessAttackTables.packIndex(j, i);
			}
		}
	}

	/*
	 * Removes squares from the bitboards of a piece type and color.
	 * @param color : the color of the piece
	 * @param piece : the piece type
	 * @param mask : the squares to keep
	 */
	public final void removePieceBits(int color, int piece, long mask) {
		// mask holds the squares to keep; callers pass ~bit.
		m_pieces[color][piece] &= mask;
		m_pieces[color][0] &= mask;
	}

	/*
	 * Sets which player's turn it is.
	 * @param toPlay : the player to move (0 for white, 1 for black)
	 */
	public final void setToPlay(int toPlay) {
		this.toPlay = toPlay;
		updateParameters();
	}

	/*
	 * Returns the castling move if the king's path is not attacked and all squares
	 * crossed by king and rook are free.
	 */
	public final Optional<ChessMove> castlingMove(int castlingType, long kingBit, long occupied, int kingSquare, int targetSquare, int rookSquare, int rookTarget) {
		int curPosition = kingSquare;
		// The king's start square is tested too, so castling out of check is refused. kingBit is
		// left out of the occupancy, so a slider behind the king still reaches the squares the
		// king crosses.
		boolean isAttacked = isAttacked(curPosition, kingBit);
		long pathBetween = 0;
		int dir = (kingSquare > targetSquare ? -1 : +1);
		// squares crossed by the king must not be attacked
		while(curPosition != targetSquare) {
			curPosition += dir;
			// Once any square on the king's path is attacked, the result stays true for the rest
			// of the walk.
			if (isAttacked || isAttacked(curPosition, kingBit)) {
				isAttacked = true;
			} else {
				isAttacked = false;
			}
			// The castling rook's own square need not be empty, because in Chess960 the king may
			// cross or land on it.
			if (curPosition != rookSquare) {
				pathBetween |= ((long)1 << curPosition);
			}
		}
		if (!isAttacked) {
			dir = (rookSquare <= rookTarget ? +1 : -1);
			curPosition = rookSquare;
			// squares crossed by the rook
			while(curPosition != rookTarget) {
				curPosition += dir;
				// The king's start square may likewise be crossed by the rook. For white O-O, the
				// king 4→6 adds f1 and g1, and the rook 7→5 adds g1 and f1. For O-O-O, the king
				// 4→2 adds d1 and c1, and the rook 0→3 adds b1, c1 and d1.
				if (curPosition != kingSquare) {
					pathBetween |= ((long)1 << curPosition);
				}
			}
			if ((pathBetween & occupied) == 0) {
				ChessMove mm = new ChessMove(castlingType, ChessData.Piece.KING, kingSquare, targetSquare);
				return new Optional<ChessMove>(mm);
			}
		}
		return Optional.EMPTY;
	}

	/*
	 * Takes a string representing possible castle flags and sets
	 * the castle flags for the position appropriately
	 * @param castles : the String representing castle code
	 * @param wK : the index of the white king
	 * @param bK : the index of the black king
	 */
	public final void parseCastlingRights(String castles, int wK, int bK) {
		for (char t : castles.toCharArray()) {
			switch(t) {
			case 'K':
				// kingside white castle
				if (!chess960 && wK == 4 && hasRookOn(0, 7)) {
					wKCastleFlag = 'K';
				} else {
					// Scanning left from h1 finds the outermost white rook. It must stand right of
					// the king, and its upper-case file letter is stored.
					int rq = findRook(0, 7, -1);
					if ((rq != -1) && rq > wK) {
						wKCastleFlag = (char) ((rq & 7) + 'A');
						chess960 = true;
					}
				}
				break;
			case 'Q':
				// queenside white castle
				if (!chess960 && wK == 4 && hasRookOn(0, 0)) {
					wQCastleFlag = 'Q';
				} else {
					// Scanning right from a1 finds the outermost white rook, which must stand left
					// of the king.
					int rq = findRook(0, 0, +1);
					if ((rq != -1) && rq < wK) {
						wQCastleFlag = (char) ((rq & 7) + 'A');
						chess960 = true;
					}
				}
				break;
			case 'k':
				// kingside black castle
				if (!chess960 && bK == 60 && hasRookOn(1, 63)) {
					bKCastleFlag = 'k';
				} else {
					int rq = findRook(1, 63, -1);
					if ((rq != -1) && rq > bK) {
						bKCastleFlag = (char) ((rq & 7) + 'a');
						chess960 = true;
					}
				}
				break;
			case 'q':
				// queenside black castle
				if (!chess960 && bK == 60 && hasRookOn(1, 56)) {
					bQCastleFlag = 'q';
				} else {
					int rq = findRook(1, 56, +1);
					if ((rq != -1) && rq < bK) {
						bQCastleFlag = (char) ((rq & 7) + 'a');
						chess960 = true;
					}
				}
				break;
			default:
				// Shredder-style file letters: a rook file right of the king's file means
				// kingside, otherwise queenside.
				if (t >= 'A' && t <= 'H') {
					// white castle with the rook file given
					int wkFile = wK & 7;
					if (wkFile < (t - 'A')) {
						wKCastleFlag = t;
					} else {
						wQCastleFlag = t;
					}
					chess960 = true;
				} else if (t >= 'a' && t <= 'h') {
					// black castle with the rook file given
					int bkFile = bK & 7;
					if (bkFile < (t - 'a')) {
						bKCastleFlag = t;
					} else {
						bQCastleFlag = t;
					}
					chess960 = true;
				}
			}
		}
	}

	/*
	 * Updates the parameters field.
	 */
	public final void updateParameters() {
		int p = 0;
		if (wKCastleFlag != '-') {
			p = 2;
		}
		if (wQCastleFlag != '-') {
			p++;
		}
		if (bKCastleFlag != '-') {
			p += 8;
		}
		if (bQCastleFlag != '-') {
			p += 4;
		}
		// For the standard start p = 15, and 15 << 7 = 1920, the value the board constructors pass
		// in. Only 10 bits are kept per counter, and enPassant -1 is stored as 0.
		parameters = ((halfmoveClock & 0x3ff) << 22) + ((fullmoveNumber & 0x3ff) << 12) + (toPlay << 11)
				+ ((p & 0xf) << 7) + (enPassant + 1 & 0x7f);
	}

	/**
	 * compares boards of two positions or updated position.
	 * @param position previously saved position
	 * @return true if boards are the same
	 */
	public final boolean hasSameBoard(ChessPosition position) {
		return Arrays.equals(this.m_board, position.getBoard());
	}

	/*
	 * Finds a rook of the given color, starting at the given square and moving by the given step.
	 * @param color : the color of the rook being searched.
	 * @param searchIndex : the first square to test.
	 * @param dir : incrementing direction for the search.
	 * @return int : a square where the rook is found, or -1 if there is none.
	 */
	public final int findRook(int color, int searchIndex, int dir) {
		// The scan steps by dir without stopping at rank ends, so it can reach other ranks.
		while(searchIndex < 64 && searchIndex >= 0) {
			if (m_board[searchIndex] == ChessAttackTables.packIndex(2, color)) {
				return searchIndex;
			}
			searchIndex += dir;
		}
		return -1;
	}

	/*
	 * Drops castling rights for which no rook of the own color stands beside the king on its back rank.
	 */
	public final void updateCastlingRights() {
		int rQ = ChessAttackTables.packIndex(2, 1);
		int wRQ = ChessAttackTables.packIndex(2, 0);
		// This reads the castle bits from parameters, so updateParameters must have run since the
		// flags last changed.
		if (((parameters >> 7) & 0xf) > 0) {
			int wK = kingSquareFor(0);
			if (wKCastleFlag != '-') {
				if (!isKingsideRouteClear(wK, wRQ, true)) {
					wKCastleFlag = '-';
				}
			}
			if (wQCastleFlag != '-') {
				if (!isQueensideRouteClear(wK, wRQ, true)) {
					wQCastleFlag = '-';
				}
			}
			int bK = kingSquareFor(1);
			if (bKCastleFlag != '-') {
				if (!isKingsideRouteClear(bK, rQ, false)) {
					bKCastleFlag = '-';
				}
			}
			if (bQCastleFlag != '-') {
				if (!isQueensideRouteClear(bK, rQ, false)) {
					bQCastleFlag = '-';
				}
			}
			updateParameters();
		}
	}

	/*
	 * Sets the castle flags from the castling field of a FEN string.
	 * @param castleString : the castling field (KQkq, Shredder-FEN or X-FEN form, or "-")
	 */
	public final void parseCastling(String castleString) {
		wKCastleFlag = '-';
		wQCastleFlag = '-';
		bKCastleFlag = '-';
		bQCastleFlag = '-';
		if (!castleString.equals("-")) {
			// King squares come from the bitboards, so pieces must be placed before this runs; the
			// FEN constructor places them first.
			int wK = kingSquareFor(0);
			int bK = kingSquareFor(1);
			parseCastlingRights(castleString, wK, bK);
			// chess960 can switch on partway through the first pass, after earlier letters were
			// read by standard rules. The second pass rereads all of them with it set. Flags are
			// not reset between passes, so later results overwrite earlier ones.
			if (chess960) {
				// parse again, now with the chess960 rules
				parseCastlingRights(castleString, wK, bK);
			}
		}
	}

	@Override
	public final String toString() {
		return "ChessPosition{board=" + Arrays.toString(m_board) + ", parameters=" + parameters + ", wKCastleFlag="
				+ wKCastleFlag + ", wQCastleFlag=" + wQCastleFlag + ", bKCastleFlag=" + bKCastleFlag + ", bQCastleFlag="
				+ bQCastleFlag + ", toPlay=" + toPlay + ", enPassant=" + enPassant + ", fullmoveNumber="
				+ fullmoveNumber + ", halfmoveClock=" + halfmoveClock + ", chess960=" + chess960 + ", fen=" + toFen() + "}";
	}

	/*
	 * Returns a copy of the board array.
	 */
	public final int[] getBoard() {
		return m_board.clone();
	}

	/*
	 * Returns the color of the piece on the square, or -1 if the square is empty or invalid.
	 */
	public final int colorAt(int index) {
		if (index >= 0 && index < 64 && pieceAt(index) != ChessData.Piece.NONE) {
			return m_board[index] >> 7 & 1;
		}
		return -1;
	}

	public final int getEnPassant() {
		return enPassant;
	}

	/*
	 * Returns the position as a FEN string.
	 */
	public final String toFen() {
		StringBuilder builder = new StringBuilder();
		for (int rank = 7; rank >= 0; rank--) {
			int empty = 0;
			for (int file = 0; file <= 7; file++) {
				int code = m_board[ChessAttackTables.squareIndex(file, rank)];
				if (code == 0) {
					empty++;
				} else {
					if (empty > 0) {
						builder.append(empty);
						empty = 0;
					}
					int pieceColor = code >> 7;
					int pieceType = code & 7;
					if (pieceColor == 0) {
						// pieceLetters are upper case; black's letters are lowered.
						builder.append(pieceLetters[pieceType]);
					} else {
						builder.append(Character.toLowerCase(pieceLetters[pieceType]));
					}
				}
			}
			if (empty > 0) {
				builder.append(empty);
			}
			if (rank > 0) {
				builder.append('/');
			}
		}
		builder.append(" ");
		builder.append(toPlay == 0 ? 'w' : 'b');
		builder.append(" ");
		String castles;
		// Flags are written in K, Q, k, q order, with Chess960 file letters written as stored.
		if (wKCastleFlag != '-') {
			castles = "" + wKCastleFlag;
		} else {
			castles = "";
		}
		if (wQCastleFlag != '-') {
			castles = castles + wQCastleFlag;
		}
		if (bKCastleFlag != '-') {
			castles = castles + bKCastleFlag;
		}
		if (bQCastleFlag != '-') {
			castles = castles + bQCastleFlag;
		}
		if (!castles.isEmpty()) {
			builder.append(castles);
		} else {
			builder.append('-');
		}
		builder.append(" ");
		if (hasEnPassant()) {
			builder.append((char) ((7 & enPassant) + 'a'));
			// An odd count means black is to move, so the pawn that just made a double step was
			// white's and the en-passant square is on rank 3.
			if ((fullmoveNumber & 1) == 1) {
				builder.append('3');
			} else {
				builder.append('6');
			}
		} else {
			builder.append('-');
		}
		// This turns the half-move count back into the FEN move number: 0 and 1 give 1, and 38 and
		// 39 give 20.
		return builder.append(" ").append(halfmoveClock).append(" ").append((fullmoveNumber + 2) / 2).toString();
	}

	/*
	 * Creates a move, adding the en-passant, double step, check and checkmate flags.
	 * @param metaData : the move flags
	 * @param p : the piece making the move
	 * @param promoTo : the promotion piece
	 * @param from : start square
	 * @param to : destination square
	 * @return the move, or empty if it cannot be played
	 */
	public final Optional<ChessMove> createMove(int metaData, ChessData.Piece p, ChessData.Piece promoTo, int from, int to) {
		int extraFlags;
		// A pawn capture onto an empty square can only be en passant, giving 0x20 | 8.
		if ((metaData & 0x20) != 0 && p == ChessData.Piece.PAWN && pieceAt(to) == ChessData.Piece.NONE) {
			// pawn capture onto an empty square: en passant
			extraFlags = 8;
		} else if (p == ChessData.Piece.PAWN && Math.abs(from - to) == 16) {
			// A pawn moving 16 squares is a double step.
			extraFlags = 4;
		} else {
			extraFlags = 0;
		}
		ChessMove m = new ChessMove(extraFlags | metaData, p, promoTo, from, to);
		// The move is tried on a copy to learn whether it gives check or mate; this position is
		// not changed.
		ChessPosition processor = new ChessPosition(this);
		try {
			processor.makeMove(m);
		} catch (IllegalStateException e) {
			// A checkPieceField failure means the move does not fit the position and yields empty.
			return Optional.EMPTY;
		}
		// These flags are computed for the side now to move in the copy: 0x100 for checkmate,
		// otherwise 0x40 for check.
		if (processor.isCheckmate()) {
			extraFlags |= 0x100;
		} else if (processor.movesToSquare(BitScanner.lowestSquare(processor.m_pieces[processor.toPlay][6]), false).size() > 0) {
			extraFlags |= 0x40;
		}
		m = new ChessMove(extraFlags | metaData, p, promoTo, from, to);
		return new Optional<ChessMove>(m);
	}

	// Names the app calls these members by.
	public final int getSideToMove() { return getToPlay(); }
	public final boolean isMate() { return isCheckmate(); }
	public final boolean isValid() { return isValidPosition(); }
	public final ArrayList<ChessMove> getLegalMoves() { return legalMoves(); }
	public final int getPiece(int index) { return boardAt(index); }
	public final void setPiece(int index, int pieceCode) { setSquare(index, pieceCode); }
	public final ChessData.Piece getPieceType(int index) { return pieceAt(index); }
	public final int getColor(int index) { return colorAt(index); }
	public final boolean doMove(ChessMove m) { return makeMove(m); }
	public final String getFen() { return toFen(); }
	public final int[] getPieceArray() { return getBoard(); }
	public final int[] getSquares() { return getBoard(); }
	public final boolean hasEnPassantSquare() { return hasEnPassant(); }
	public final int getEnPassantSquare() { return getEnPassant(); }
	public final int getMoveNumber() { return getFullmoveNumber(); }
}
