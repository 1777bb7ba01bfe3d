package io.fendetro.ncore.nble
