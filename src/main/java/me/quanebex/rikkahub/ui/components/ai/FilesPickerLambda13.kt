package me.quanebex.rikkahub.ui.components.ai
