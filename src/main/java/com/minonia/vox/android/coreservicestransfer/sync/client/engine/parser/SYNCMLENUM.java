/*
 * Holds fixed lookup data for a WBXML encoder. Fifteen private tables, named for code pages 0 to
 * 14, each pair an int tag code with a one-byte token. Fifteen public records each pair an
 * extension code with an index. Nothing here computes, and every value is built once when the
 * class initialises. Tokens restart at 0x05 in every table, and some tag codes appear in more than
 * one table, so a tag code or a token has meaning only together with the page it belongs to.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public final class SYNCMLENUM {

	public static class SyncMLParam {
	}
	/**
	 * Tag codes within a table have gaps, and in pages 0, 2 and 14 they are not in ascending
	 * order. A lookup by tag code must therefore scan the pairs; it cannot binary-search or index
	 * by code minus a base. Tokens, by contrast, rise strictly within every table. Every token
	 * lies between 0x05 and 0x3F. That keeps it below the WBXML flag bits 0x40 and 0x80, which
	 * mark content and attributes, so those flags can be ORed onto a token without clashing.
	 */
	public static class TagTable {

		// Tag code to WBXML token, one table per code page.
		private static TTagParam[] codePage0Tags = {
				new TTagParam(1, (byte)0x05),
				new TTagParam(2, (byte)0x06),
				new TTagParam(3, (byte)0x07),
				new TTagParam(4, (byte)0x08),
				new TTagParam(6, (byte)0x09),
				new TTagParam(7, (byte)0x0A),
				new TTagParam(8, (byte)0x0B),
				new TTagParam(9, (byte)0x0C),
				new TTagParam(10, (byte)0x0D),
				new TTagParam(11, (byte)0x0E),
				new TTagParam(12, (byte)0x0F),
				new TTagParam(13, (byte)0x10),
				new TTagParam(14, (byte)0x11),
				new TTagParam(15, (byte)0x12),
				new TTagParam(16, (byte)0x13),
				new TTagParam(17, (byte)0x14),
				new TTagParam(18, (byte)0x15),
				new TTagParam(19, (byte)0x16),
				new TTagParam(20, (byte)0x17),
				new TTagParam(21, (byte)0x18),
				new TTagParam(22, (byte)0x19),
				new TTagParam(23, (byte)0x1A),
				new TTagParam(24, (byte)0x1B),
				new TTagParam(25, (byte)0x1C),
				new TTagParam(26, (byte)0x1D),
				new TTagParam(27, (byte)0x1E),
				new TTagParam(28, (byte)0x1F),
				new TTagParam(29, (byte)0x20),
				new TTagParam(30, (byte)0x21),
				new TTagParam(31, (byte)0x22),
				new TTagParam(32, (byte)0x23),
				new TTagParam(33, (byte)0x24),
				new TTagParam(35, (byte)0x25),
				new TTagParam(36, (byte)0x26),
				new TTagParam(37, (byte)0x27),
				new TTagParam(38, (byte)0x28),
				new TTagParam(39, (byte)0x29),
				new TTagParam(40, (byte)0x2A),
				new TTagParam(41, (byte)0x2B),
				new TTagParam(42, (byte)0x2C),
				new TTagParam(43, (byte)0x2D),
				new TTagParam(45, (byte)0x2E),
				new TTagParam(46, (byte)0x2F),
				new TTagParam(47, (byte)0x31),
				new TTagParam(48, (byte)0x32),
				new TTagParam(100, (byte)0x33),
				new TTagParam(101, (byte)0x34),
				new TTagParam(123, (byte)0x35),
				new TTagParam(106, (byte)0x36),
				new TTagParam(107, (byte)0x37),
				new TTagParam(122, (byte)0x38),
				new TTagParam(119, (byte)0x39),
				new TTagParam(120, (byte)0x3A),
				new TTagParam(121, (byte)0x3B)
		};
		/**
		 * Codes 49 to 64 map to 0x05 onward by offset, so code 60 gives 0x05 + 11 = 0x10. After
		 * that, 102 and 108 take 0x15 and 0x16.
		 */
		private static  TTagParam[] codePage1Tags = {
				new TTagParam(49, (byte)0x05),
				new TTagParam(50, (byte)0x06),
				new TTagParam(51, (byte)0x07),
				new TTagParam(52, (byte)0x08),
				new TTagParam(53, (byte)0x09),
				new TTagParam(54, (byte)0x0A),
				new TTagParam(55, (byte)0x0B),
				new TTagParam(56, (byte)0x0C),
				new TTagParam(57, (byte)0x0D),
				new TTagParam(58, (byte)0x0E),
				new TTagParam(59, (byte)0x0F),
				new TTagParam(60, (byte)0x10),
				new TTagParam(61, (byte)0x11),
				new TTagParam(62, (byte)0x12),
				new TTagParam(63, (byte)0x13),
				new TTagParam(64, (byte)0x14),
				new TTagParam(102, (byte)0x15),
				new TTagParam(108, (byte)0x16)
		};
		/**
		 * Codes 65 to 99 run contiguously to 0x27 (99 - 65 = 34, and 0x05 + 34 = 0x27). Token 0x2F
		 * is skipped, since 113 takes 0x2E and 114 takes 0x30. The last two entries put 264 before
		 * 241, on 0x3E and 0x3F, the highest tokens in any table.
		 */
		private static  TTagParam[] codePage2Tags = {
				new TTagParam(65, (byte)0x05),
				new TTagParam(66, (byte)0x06),
				new TTagParam(67, (byte)0x07),
				new TTagParam(68, (byte)0x08),
				new TTagParam(69, (byte)0x09),
				new TTagParam(70, (byte)0x0A),
				new TTagParam(71, (byte)0x0B),
				new TTagParam(72, (byte)0x0C),
				new TTagParam(73, (byte)0x0D),
				new TTagParam(74, (byte)0x0E),
				new TTagParam(75, (byte)0x0F),
				new TTagParam(76, (byte)0x10),
				new TTagParam(77, (byte)0x11),
				new TTagParam(78, (byte)0x12),
				new TTagParam(79, (byte)0x13),
				new TTagParam(80, (byte)0x14),
				new TTagParam(81, (byte)0x15),
				new TTagParam(82, (byte)0x16),
				new TTagParam(83, (byte)0x17),
				new TTagParam(84, (byte)0x18),
				new TTagParam(85, (byte)0x19),
				new TTagParam(86, (byte)0x1A),
				new TTagParam(87, (byte)0x1B),
				new TTagParam(88, (byte)0x1C),
				new TTagParam(89, (byte)0x1D),
				new TTagParam(90, (byte)0x1E),
				new TTagParam(91, (byte)0x1F),
				new TTagParam(92, (byte)0x20),
				new TTagParam(93, (byte)0x21),
				new TTagParam(94, (byte)0x22),
				new TTagParam(95, (byte)0x23),
				new TTagParam(96, (byte)0x24),
				new TTagParam(97, (byte)0x25),
				new TTagParam(98, (byte)0x26),
				new TTagParam(99, (byte)0x27),
				new TTagParam(103, (byte)0x28),
				new TTagParam(104, (byte)0x29),
				new TTagParam(105, (byte)0x2A),
				new TTagParam(109, (byte)0x2B),
				new TTagParam(110, (byte)0x2C),
				new TTagParam(111, (byte)0x2D),
				new TTagParam(113, (byte)0x2E),
				new TTagParam(114, (byte)0x30),
				new TTagParam(115, (byte)0x31),
				new TTagParam(116, (byte)0x32),
				new TTagParam(117, (byte)0x33),
				new TTagParam(118, (byte)0x34),
				new TTagParam(264, (byte)0x3E),
				new TTagParam(241, (byte)0x3F)
		};
		/**
		 * Code 130 is absent, so 0x0B is unused. Tokens 0x1A and 0x1B are also unused, because 144
		 * takes 0x19 and 145 jumps to 0x1C.
		 */
		private static  TTagParam[] codePage3Tags = {
				new TTagParam(124, (byte)0x05),
				new TTagParam(125, (byte)0x06),
				new TTagParam(126, (byte)0x07),
				new TTagParam(127, (byte)0x08),
				new TTagParam(128, (byte)0x09),
				new TTagParam(129, (byte)0x0A),
				new TTagParam(131, (byte)0x0C),
				new TTagParam(132, (byte)0x0D),
				new TTagParam(133, (byte)0x0E),
				new TTagParam(134, (byte)0x0F),
				new TTagParam(135, (byte)0x10),
				new TTagParam(136, (byte)0x11),
				new TTagParam(137, (byte)0x12),
				new TTagParam(138, (byte)0x13),
				new TTagParam(139, (byte)0x14),
				new TTagParam(140, (byte)0x15),
				new TTagParam(141, (byte)0x16),
				new TTagParam(142, (byte)0x17),
				new TTagParam(143, (byte)0x18),
				new TTagParam(144, (byte)0x19),
				new TTagParam(145, (byte)0x1C)
		};
		/**
		 * The offset pattern breaks at code 162, which takes 0x13, leaving 0x11 and 0x12 unused.
		 * It breaks again at 163, which takes 0x16, leaving 0x14 and 0x15 unused.
		 */
		private static  TTagParam[] codePage4Tags = {
				new TTagParam(150, (byte)0x05),
				new TTagParam(151, (byte)0x06),
				new TTagParam(152, (byte)0x07),
				new TTagParam(153, (byte)0x08),
				new TTagParam(154, (byte)0x09),
				new TTagParam(155, (byte)0x0A),
				new TTagParam(156, (byte)0x0B),
				new TTagParam(157, (byte)0x0C),
				new TTagParam(158, (byte)0x0D),
				new TTagParam(159, (byte)0x0E),
				new TTagParam(160, (byte)0x0F),
				new TTagParam(161, (byte)0x10),
				new TTagParam(162, (byte)0x13),
				new TTagParam(163, (byte)0x16),
				new TTagParam(164, (byte)0x17),
				new TTagParam(165, (byte)0x18),
				new TTagParam(166, (byte)0x19)
		};
		/**
		 * Code 150 gives 0x06 here but 0x05 in page 4. Codes 222 to 224 give 0x10 to 0x12 here but
		 * 0x05 to 0x07 in page 10. The same code can encode differently depending on the page in
		 * force.
		 */
		private static  TTagParam[] codePage5Tags = {
				new TTagParam(212, (byte)0x05),
				new TTagParam(150, (byte)0x06),
				new TTagParam(213, (byte)0x07),
				new TTagParam(214, (byte)0x08),
				new TTagParam(215, (byte)0x09),
				new TTagParam(216, (byte)0x0A),
				new TTagParam(217, (byte)0x0B),
				new TTagParam(218, (byte)0x0C),
				new TTagParam(219, (byte)0x0D),
				new TTagParam(220, (byte)0x0E),
				new TTagParam(221, (byte)0x0F),
				new TTagParam(222, (byte)0x10),
				new TTagParam(223, (byte)0x11),
				new TTagParam(224, (byte)0x12)
		};
		private static  TTagParam[] codePage6Tags = {
				new TTagParam(174, (byte)0x05),
				new TTagParam(175, (byte)0x06),
				new TTagParam(176, (byte)0x07),
				new TTagParam(177, (byte)0x08),
				new TTagParam(178, (byte)0x09),
				new TTagParam(179, (byte)0x0A),
				new TTagParam(180, (byte)0x0B),
				new TTagParam(181, (byte)0x0C),
				new TTagParam(182, (byte)0x0D),
				new TTagParam(183, (byte)0x0E)
		};
		private static  TTagParam[] codePage7Tags = {
				new TTagParam(186, (byte)0x05),
				new TTagParam(187, (byte)0x06),
				new TTagParam(188, (byte)0x07),
				new TTagParam(189, (byte)0x08),
				new TTagParam(190, (byte)0x09),
				new TTagParam(191, (byte)0x0A),
				new TTagParam(192, (byte)0x0B),
				new TTagParam(193, (byte)0x0C),
				new TTagParam(194, (byte)0x0D),
				new TTagParam(195, (byte)0x0E),
				new TTagParam(196, (byte)0x0F),
				new TTagParam(197, (byte)0x10),
				new TTagParam(198, (byte)0x11),
				new TTagParam(199, (byte)0x12),
				new TTagParam(200, (byte)0x13),
				new TTagParam(201, (byte)0x14)
		};
		/**
		 * Pages 8 and 9 map codes 202 to 211 to the same tokens 0x05 to 0x0E. Only page 8 adds
		 * 229, on 0x0F.
		 */
		private static  TTagParam[] codePage8Tags = {
				new TTagParam(202, (byte)0x05),
				new TTagParam(203, (byte)0x06),
				new TTagParam(204, (byte)0x07),
				new TTagParam(205, (byte)0x08),
				new TTagParam(206, (byte)0x09),
				new TTagParam(207, (byte)0x0A),
				new TTagParam(208, (byte)0x0B),
				new TTagParam(209, (byte)0x0C),
				new TTagParam(210, (byte)0x0D),
				new TTagParam(211, (byte)0x0E),
				new TTagParam(229, (byte)0x0F)
		};
		private static  TTagParam[] codePage9Tags = {
				new TTagParam(202, (byte)0x05),
				new TTagParam(203, (byte)0x06),
				new TTagParam(204, (byte)0x07),
				new TTagParam(205, (byte)0x08),
				new TTagParam(206, (byte)0x09),
				new TTagParam(207, (byte)0x0A),
				new TTagParam(208, (byte)0x0B),
				new TTagParam(209, (byte)0x0C),
				new TTagParam(210, (byte)0x0D),
				new TTagParam(211, (byte)0x0E)
		};
		private static  TTagParam[] codePage10Tags = {
				new TTagParam(222, (byte)0x05),
				new TTagParam(223, (byte)0x06),
				new TTagParam(224, (byte)0x07),
				new TTagParam(225, (byte)0x08),
				new TTagParam(226, (byte)0x09),
				new TTagParam(227, (byte)0x0A),
				new TTagParam(228, (byte)0x0B)
		};
		private static  TTagParam[] codePage11Tags = {
				new TTagParam(230, (byte)0x05),
				new TTagParam(231, (byte)0x06),
				new TTagParam(232, (byte)0x07),
				new TTagParam(233, (byte)0x08),
				new TTagParam(234, (byte)0x09),
				new TTagParam(235, (byte)0x0A),
				new TTagParam(236, (byte)0x0B),
				new TTagParam(237, (byte)0x0C)
		};
		private static  TTagParam[] codePage12Tags = {
				new TTagParam(238, (byte)0x05),
				new TTagParam(239, (byte)0x06)
		};
		private static  TTagParam[] codePage13Tags = {
				new TTagParam(250, (byte)0x05),
				new TTagParam(251, (byte)0x06),
				new TTagParam(252, (byte)0x07),
				new TTagParam(253, (byte)0x08),
				new TTagParam(254, (byte)0x09),
				new TTagParam(255, (byte)0x0A),
				new TTagParam(256, (byte)0x0B)
		};
		/**
		 * Codes are listed with 262 before 261, so tokens follow list order, not code order. For
		 * example, 261 gives 0x07.
		 */
		private static  TTagParam[] codePage14Tags = {
				new TTagParam(260, (byte)0x05),
				new TTagParam(262, (byte)0x06),
				new TTagParam(261, (byte)0x07),
				new TTagParam(263, (byte)0x08)
		};
	}

	public static class Extension {
	}

	/**
	 * Each record pairs a code with an index, and the pairing is irregular. Indices 1 and 5 and
	 * codes 0x1206 and 0x120F are absent. 0x1203 pairs with index 2 while 0x1202 pairs with 3. An
	 * index therefore cannot be derived from its code by subtraction: 0x1205 gives 6, not 5.
	 */
	public static TWbXmlExtension wbXmlExtension1 = new TWbXmlExtension(0x1201, 0);
	public static TWbXmlExtension wbXmlExtension2 = new TWbXmlExtension(0x1203, 2);
	public static TWbXmlExtension wbXmlExtension3 = new TWbXmlExtension(0x1202, 3);
	public static TWbXmlExtension wbXmlExtension4 = new TWbXmlExtension(0x1204, 4);
	public static TWbXmlExtension wbXmlExtension5 = new TWbXmlExtension(0x1205, 6);
	public static TWbXmlExtension wbXmlExtension6 = new TWbXmlExtension(0x1207, 7);
	public static TWbXmlExtension wbXmlExtension7 = new TWbXmlExtension(0x1208, 8);
	public static TWbXmlExtension wbXmlExtension8 = new TWbXmlExtension(0x1209, 9);
	public static TWbXmlExtension wbXmlExtension9 = new TWbXmlExtension(0x120A, 10);
	public static TWbXmlExtension wbXmlExtension10 = new TWbXmlExtension(0x120B, 11);
	public static TWbXmlExtension wbXmlExtension11 = new TWbXmlExtension(0x120C, 12);
	public static TWbXmlExtension wbXmlExtension12 = new TWbXmlExtension(0x120D, 13);
	public static TWbXmlExtension wbXmlExtension13 = new TWbXmlExtension(0x120E, 14);
	public static TWbXmlExtension wbXmlExtension14 = new TWbXmlExtension(0x1210, 15);
	public static TWbXmlExtension wbXmlExtension15 = new TWbXmlExtension(0x1211, 16);

	public static class XltTagID
	{
	}
}
